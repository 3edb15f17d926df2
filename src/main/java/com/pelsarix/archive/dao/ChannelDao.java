/*
 * Stores the channel list in archive_channel and reads it back as ChannelBean objects sorted by
 * display_order. One DatabaseHelper is created per ChannelDao instance and shared by its methods,
 * but each method opens the database itself and closes it before returning. Writes run in a
 * transaction that commits only if no exception occurs. Failures are logged or printed and
 * swallowed, so callers get no signal.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.bean.ChannelBean;
import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.ArrayList;

public class ChannelDao {
    private static final String TAG = ChannelDao.class.getSimpleName();
    /**
     * Created once in the constructor; each method obtains and closes its own SQLiteDatabase from
     * it.
     */
    private DatabaseHelper dbHelper;

    public ChannelDao() {
        dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
    }

    public void deleteAll() {
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        sqliteDB.beginTransaction();
        try {
            sqliteDB.delete("archive_channel", null, null);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    /**
     * Appends rows without clearing the table, so replacing the whole list needs deleteAll first.
     */
    public void insert(ArrayList<ChannelBean> channels) {
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        sqliteDB.beginTransaction();
        try {
            ContentValues values;
            // Ids come from list position starting at 0, not from the beans; three channels get 0,
            // 1 and 2. Any exception rolls back the entire batch.
            int id = 0;
            for (ChannelBean c : channels) {
                values = new ContentValues();
                values.put("id", id++);
                values.put("type", c.getType());
                values.put("ckey", c.getKey());
                values.put("name", c.getName());
                values.put("remote_icon", c.getRemotePath());
                values.put("icon", c.getIconFile());
                values.put("random", c.getRandom());
                values.put("display_order", c.getOrder());
                values.put("retry_count", c.getRetryCount());
                values.put("stream_url", c.getStreamServer());
                sqliteDB.insert("archive_channel", null, values);
            }

            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            AppUtils.handleException(TAG, "insert Exception", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    public void update(ChannelBean channel) {
        SQLiteDatabase sqliteDb = dbHelper.getWritableDatabase();
        sqliteDb.beginTransaction();
        try {
            ContentValues value = new ContentValues();
            value.put("icon", channel.getIconFile());
            // Only the icon column changes. The row is matched on the bean's id, and the count of
            // affected rows is logged.
            int row = sqliteDb.update("archive_channel", value, "id=" + channel.getId(), null);
            sqliteDb.setTransactionSuccessful();
            Log.d(TAG, "Channel update row" + row);
        } catch (Exception e) {
            AppUtils.handleException(TAG, "update Exception", e);
        } finally {
            sqliteDb.endTransaction();
            DatabaseHelper.closeDB(sqliteDb);
        }
    }

    public ArrayList<ChannelBean> getChannels() {
        ArrayList<ChannelBean> result = new ArrayList<>();
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        // SELECT * returns columns in table order, and the reads below take them by position as
        // id, type, ckey, name, remote_icon, icon, random, display_order, retry_count, stream_url,
        // the same set insert writes. Adding or reordering table columns would shift every later
        // field.
        String sql = "SELECT * from archive_channel ORDER BY display_order ASC";
        Cursor cursor = sqliteDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            ChannelBean bean = new ChannelBean();
            int columnIndex = 0;
            bean.setId(cursor.getInt(columnIndex++));
            bean.setType(cursor.getInt(columnIndex++));
            bean.setKey(cursor.getString(columnIndex++));
            bean.setName(cursor.getString(columnIndex++));
            bean.setRemotePath(cursor.getString(columnIndex++));
            bean.setIconFile(cursor.getString(columnIndex++));
            bean.setRandom(cursor.getString(columnIndex++));
            bean.setOrder(cursor.getInt(columnIndex++));
            bean.setRetryCount(cursor.getInt(columnIndex++));
            bean.setStreamServer(cursor.getString(columnIndex++));
            result.add(bean);
        }

        cursor.close();
        DatabaseHelper.closeDB(sqliteDB);
        return result;
    }
}
