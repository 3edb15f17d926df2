/*
 * Keeps the user's favourite programs in archive_favorite and lists them with program details and
 * the date of each program's latest section. Each static method opens its own database handle and
 * closes it before returning. A new favourite is stored with display_order 1; running
 * shiftFavouriteOrder before insert moves every existing entry down one place so the new one lists
 * first. delete and insert report true whenever no exception was thrown.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class FavoriteDAO {

    private static final String TAG = FavoriteDAO.class.getSimpleName();

    /**
     * Removes every favourite row for the program id; the result is true even when no row matched.
     */
    public static boolean delete(int pid) {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        boolean success = false;
        try {
            sqliteDB.delete("archive_favorite",
                    "program_id"
                            + " = ?", new String [] {String.valueOf(pid)});
            sqliteDB.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            AppUtils.handleException(TAG, "delete Exception", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
        return success;
    }

    public static void shiftFavouriteOrder() {
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        // Adds one to every row's display_order in a single statement; orders 1, 2, 3 become 2, 3,
        // 4, freeing slot 1.
        String sql = "Update archive_favorite set "
                   + "display_order = " +
                     "display_order + 1";
        SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
        sqliteDB.beginTransaction();
        try {
            sqliteDB.execSQL(sql);
            sqliteDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
    }

    public static boolean insert(int pid) {

        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        sqliteDB.beginTransaction();
        boolean success = false;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("program_id", pid);
            // Always 1, which ties with the current first entry unless shiftFavouriteOrder ran
            // just before.
            initialValues.put("display_order", 1);
            sqliteDB.insert("archive_favorite", null,
                    initialValues);
            sqliteDB.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            AppUtils.handleException(TAG, "insert Exception", e);
        } finally {
            sqliteDB.endTransaction();
            DatabaseHelper.closeDB(sqliteDB);
        }
        return success;
    }


    public static ArrayList<ProgramBean> fetchAll() {
        ArrayList<ProgramBean> result = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
        try {
            // The favourite table drives the query. The left joins keep a favourite even when its
            // program row or its sections are missing, leaving those columns null. The subquery
            // picks each program's latest section_date, and GROUP BY f.program_id yields one row
            // per program.
            String sql = " SELECT f.program_id, "
                       + "p.program_name, "
                       + "p.program_hosts, "
                       + "p.program_type, "
                       + "p.program_sequence, "
                       + " s.section_date as latest_section_date, "
                       + "f.display_order"
                       + " from archive_favorite f left join archive_program p "
                       + " on f.program_id = p.program_id "
                       + " LEFT JOIN (SELECT MAX(section_date) AS section_date, program_id"
                       + " FROM archive_section GROUP BY program_id"
                       + ") s ON f.program_id = s.program_id "
                       + " GROUP BY f.program_id "
                       + "order by f.display_order "
                       + "ASC";

            Cursor cursor = sqliteDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ProgramBean bean = new ProgramBean();
                int columnIndex = 0;
                // Columns are read by position in select order: program_id, program_name,
                // program_hosts, program_type, program_sequence, latest_section_date,
                // display_order.
                bean.setPid(cursor.getInt(columnIndex++));
                bean.setName(cursor.getString(columnIndex++));
                bean.setHosts(cursor.getString(columnIndex++));
                bean.setType(cursor.getInt(columnIndex++));
                bean.setSequence(cursor.getInt(columnIndex++));
                // section_date holds epoch milliseconds. A favourite with no sections reads 0 and
                // shows no date.
                Date date = new Date((long) cursor.getDouble(columnIndex));
                bean.setLatestSectionDate(date);
                // The column index advances here, after the Date was built from the same column,
                // so the next read lands on display_order.
                if (!cursor.isNull(columnIndex++))
                    bean.setLatestSectionDateStr(DateUtil.FormatDateForDisplay(date));
                // display_order is read only for logging; the bean does not keep it, and the rows
                // are already sorted by it.
                Log.d(TAG, "display order = " + cursor.getInt(columnIndex++));
                result.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            // A failure while reading returns the beans added before it.
            AppUtils.handleException(TAG, "fetchAll Exception", e);
        } finally {
            DatabaseHelper.closeDB(sqliteDB);
        }
        return result;
    }




    public static int getTotalNumOfItems() {
        int result = 0;
        DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select COUNT(*) AS count from archive_favorite", null);
        int countIndex = c.getColumnIndex("count");
        while (c.moveToNext()) {
            result = c.getInt(countIndex);
        }
        c.close();
        DatabaseHelper.closeDB(db);
        return result;
    }


}
