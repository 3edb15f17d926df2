/*
 * Caches the free clip list from a server response in archive_free and reads it back as
 * FreeClipBean objects in server order. Each static method opens its own database handle and
 * closes it before returning. updateFreeClips replaces the table contents within one transaction
 * and stores program dates as epoch milliseconds, which getFreeCLips turns back into Date objects.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.bean.FreeClipBean;
import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeClipsDao {

    private static final String TAG = FreeClipsDao.class.getSimpleName();

    public static void delete() {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        try {
            sqliteDB.delete("archive_free", null, null);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            AppUtils.handleException(TAG, "deleteProgram", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    public static void updateFreeClips(JSONObject result) {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        JSONObject clip;
        ContentValues values;
        try {
            SimpleDateFormat sdf = DateUtil.getFreeListDateFormat();
            // getJSONArray throws when ClipList is absent, and the catch below runs before
            // anything has changed.
            JSONArray array = result.getJSONArray("ClipList");
            // Clearing only for a non-empty list keeps the old clips when the server sends none. A
            // clip whose date fails to parse or that lacks a key aborts the loop, and the rollback
            // restores the previous rows.
            if (array.length() > 0) {
                Log.d(TAG, "FreeClipsDao clear table");
                sqliteDB.delete("archive_free", null, null);
            }

            Log.d(TAG, "Clips " +  array);
            for (int i = 0; i < array.length(); i++) {
                clip = array.getJSONObject(i);
                values = new ContentValues();
                values.put("id", clip.getInt("FreeId"));
                values.put("program_name", clip.getString("ProgramName"));
                values.put("name", clip.getString("ClipName"));
                values.put("clip_length", clip.getString("ClipLength"));
                values.put("item_url", clip.getString("ItemUrl"));
                values.put("program_date",
                        sdf.parse(clip.getString("ProgramDate").replace("HKT ","")).getTime());
                // Order is the 1-based array position, so the first clip gets 1 and the second
                // gets 2.
                values.put("display_order", i + 1);
                sqliteDB.replace("archive_free", null, values);
            }
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            AppUtils.handleException(TAG, "updateFreeClips exception", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    public static ArrayList<FreeClipBean> getFreeCLips() {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        String sql = "SELECT * from archive_free ORDER BY display_order ASC";
        Cursor cursor = sqliteDB.rawQuery(sql, null);
        ArrayList<FreeClipBean> result = new ArrayList<>();
        Log.d(TAG, "getFreeCLips: " + cursor.getCount());
        while (cursor.moveToNext()) {
            FreeClipBean bean = new FreeClipBean();
            int columnIndex = 0;
            // Columns are read by position, assuming the table order id, program_name, name,
            // clip_length, item_url, display_order, program_date. The order in which
            // updateFreeClips puts values does not affect writes, but the table order does affect
            // these reads.
            bean.setId(cursor.getInt(columnIndex++));
            bean.setProgramName(cursor.getString(columnIndex++));
            bean.setName(cursor.getString(columnIndex++));
            bean.setLength(cursor.getString(columnIndex++));
            bean.setItemURL(cursor.getString(columnIndex++));
            bean.setDisplayOrder(cursor.getInt(columnIndex++));
            // program_date is read through getDouble and cast to long to rebuild the Date.
            bean.setProgramDate(new Date((long) cursor.getDouble(columnIndex++)));
            result.add(bean);
        }
        cursor.close();
        DatabaseHelper.closeDB(sqliteDB);
        return result;
    }
}
