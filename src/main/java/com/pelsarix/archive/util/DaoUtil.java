/*
 * Deletes every row of the named table inside one transaction, then closes the database through
 * the helper's closeDB.
 */
package com.pelsarix.archive.util;

import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.helper.DatabaseHelper;

public class DaoUtil {

	public static void deleteLastUpdates(DatabaseHelper helper,String archiveIDTable) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		db.delete(archiveIDTable, null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		DatabaseHelper.closeDB(db);
	}
}
