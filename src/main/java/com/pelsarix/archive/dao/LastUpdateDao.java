/*
 * Records last-updated values by key in the last_updated table and returns them as a Bundle. Keys
 * containing "program" are gathered into a nested Bundle under "program", and all other keys sit
 * at the top level. The DatabaseHelper is made once per instance, and each method opens and closes
 * its own database handle.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.archive.util.DaoUtil;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LastUpdateDao {

    private DatabaseHelper dbHelper;

    public LastUpdateDao() {
        dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
    }

    public void deleteLastUpdates() {
        DaoUtil.deleteLastUpdates(dbHelper, "last_updated");
    }

    public Bundle getLastUpdates() {
        Bundle bundle = new Bundle();
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        Cursor cursor = sqliteDB.rawQuery("select * from last_updated", null);
        int key = cursor.getColumnIndex("last_updated_key");
        int date = cursor.getColumnIndex("last_updated_date");
        Bundle programBundle = null;
        while (cursor.moveToNext()) {
            String keyStr = cursor.getString(key);
            String dateStr = cursor.getString(date);
            // Example: rows keyed program_12 and category give a top-level "category" entry plus a
            // nested "program" Bundle holding "program_12", with the prefix kept in the nested
            // key.
            if (keyStr.contains("program")) {
                if (programBundle == null)
                    programBundle = new Bundle();
                programBundle.putString(keyStr, dateStr);
            } else {
                bundle.putString(keyStr, cursor.getString(date));
            }
        }

        // The nested Bundle is added only when at least one program key exists, so the returned
        // Bundle may have no "program" entry.
        if (programBundle != null)
            bundle.putBundle("program", programBundle);

        cursor.close();
        DatabaseHelper.closeDB(sqliteDB);
        return bundle;
    }


    public void updateProgramLastUpdate(JSONObject json) {
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        // Each JSON key is a program id and its value the date. A value that getString cannot read
        // is skipped, and the other keys are still written and committed.
        for (Iterator keys = json.keys(); keys.hasNext(); ) {
            String pid = keys.next().toString();
            ContentValues values = new ContentValues();
            try {
                values.put("last_updated_date", json.getString(pid));
                // The "program_" prefix is what getLastUpdates relies on to file these rows in the
                // nested Bundle.
                values.put("last_updated_key", "program_" + pid);
                sqliteDB.replace("last_updated", null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sqliteDB.setTransactionSuccessful();
        sqliteDB.endTransaction();
        DatabaseHelper.closeDB(sqliteDB);
    }

    /**
     * Stores the key as given, with no prefix; a key containing "program" is still grouped into
     * the nested Bundle on read.
     */
    public void updateLastUpdate(String key, String value) {
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("last_updated_date", value);
        values.put("last_updated_key", key);
        sqliteDB.replace("last_updated", null, values);
        sqliteDB.setTransactionSuccessful();
        sqliteDB.endTransaction();
        DatabaseHelper.closeDB(sqliteDB);
    }
}
