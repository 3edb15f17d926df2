/*
 * Maintains the local category table from server JSON and removes categories together with the
 * programs and sections filed under them. Every static method builds its own DatabaseHelper, opens
 * the database, and closes it through DatabaseHelper.closeDB before returning, so no connection is
 * held between calls. Write methods run inside a transaction that commits only when
 * setTransactionSuccessful is reached. Any exception is caught there, so the whole change is
 * rolled back and the caller sees no error.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDAO {
    private static final String TAG = CategoryDAO.class.getSimpleName();

    /**
     * Clears every category row but leaves the programs and sections that refer to them, unlike
     * deleteCategoryIn.
     */
    public static void deleteCategory() {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        try {
            sqliteDB.delete("category", null, null);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            AppUtils.handleException(TAG, "deleteCategory Exception", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    public static void updateCategory(JSONArray cats) {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        sqliteDB.beginTransaction();
        JSONObject category;
        ContentValues values;
        try {
            // Old rows are dropped only when the server sent at least one category, so an empty
            // array keeps the stored list. If a later element lacks a key, the exception skips the
            // commit and the delete is rolled back along with the inserts.
            if (cats.length() > 0)
                sqliteDB.delete("category", null, null);
            for (int i = 0; i < cats.length(); i++) {
                category = cats.getJSONObject(i);
                values = new ContentValues();
                // Server keys map to columns as cid to category_id, name, intro and sequence;
                // getInt and getString throw on a missing key.
                values.put("category_id", category.getInt("cid"));
                values.put("category_name", category.getString("name"));
                values.put("category_introduction", category.getString("intro"));
                values.put("category_sequence", category.getInt("sequence"));
                sqliteDB.replace("category", null, values);
            }
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    public static int getTotalNumOfCategories() {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        int result = 0;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // COUNT(*) yields a single row, so the loop runs once and result takes that count.
        Cursor c = sqLiteDatabase.rawQuery("select COUNT(*) AS count from category", null);
        int countIndex = c.getColumnIndex("count");
        while (c.moveToNext()) {
            result = c.getInt(countIndex);
        }
        c.close();
        DatabaseHelper.closeDB(sqLiteDatabase);
        return result;
    }

    public static void deleteCategoryIn(String ids) {
        // one placeholder per ID in the comma-separated list
        String[] param = ids.split(",");
        StringBuilder placeholders = new StringBuilder();
        // Example: "3, 7" splits to ["3", " 7"], is trimmed to ["3", "7"], and builds placeholders
        // "?, ?".
        for (int i = 0; i < param.length; i++) {
            param[i] = param[i].trim();
            placeholders.append(i > 0 ? ", ?" : "?");
        }
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        try {
            // One param array binds all three statements because each uses the same placeholder
            // list, and the three deletes commit or roll back together.
            sqliteDB.delete("category", "category_id IN ( " + placeholders + " )", param);
            // Sections are removed first, while their programs can still be found by category
            sqliteDB.delete("archive_section",
                    "program_id IN (SELECT program_id FROM archive_program WHERE category_id IN ( " + placeholders + " ))",
                    param);
            // Programs go last, after the sections keyed by their ids are gone; the subquery on
            // archive_program itself picks the rows by category.
            sqliteDB.delete("archive_program",
                    "program_id IN (SELECT program_id FROM archive_program WHERE category_id IN ( " + placeholders + " ))",
                    param);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            AppUtils.handleException(TAG, "deleteCategoryIn Exception", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }
}
