/*
 * Keeps a playlist of program sections as rows of archive_playlist_clip in SQLite, where
 * display_order sets the list order and the read methods sort by it. Adding clips first shifts
 * existing orders up to free slots. A single section is placed beside sections of the same program
 * and date; several sections go in at a given order. Download size, path and remote URL are
 * written back by program_id and section_id. Each method opens and closes its own database, except
 * the two cursor methods, which keep the connection in field db until closeDB.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.bean.DownloadItem;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.log.Log;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlaylistDao {
	
	private static final String TAG = "PlaylistDao";
	/**
	 * Connection opened by the cursor-returning methods; it stays open while the caller reads the
	 * cursor and is released only by closeDB.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());

	/**
	 * COUNT(*) yields exactly one row, so the loop runs once; count stays 0 only if no row comes
	 * back.
	 */
	public int getTotalNumOfClip() {
		int count = 0;
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		String sql = "select COUNT(*) AS count from archive_playlist_clip";
		Cursor cursor = sqliteDB.rawQuery(sql, null);
		final int keyCount = cursor.getColumnIndex("count");
		while (cursor.moveToNext()) {
			count = cursor.getInt(keyCount);
		}
		cursor.close();
		DatabaseHelper.closeDB(sqliteDB);
		return count;
	}

	/**
	 * On an exception the transaction ends without being marked successful, so the delete is
	 * rolled back and the error is only printed.
	 */
	public void deleteAll() {
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.delete("archive_playlist_clip", null, null);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * A clipID with no matching row deletes nothing and raises no error.
	 */
	public void delete(int clipID) {
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.delete("archive_playlist_clip", "clip_id" + "=?", new String[]{String.valueOf(clipID)});
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}
	
	/**
	 * Returns the display_order after which a section of this program and date should go, or -1 if
	 * no row shares that program and date; the date matches only on the exact epoch millis stored
	 * by newContentValues.
	 */
	private int getSameDateOrder(int pid, Date sectionDate, int sectionSeq) {
		int order = -1;
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String countQuery = "SELECT display_order, section_no FROM archive_playlist_clip WHERE program_id = ? AND section_date = ? ORDER BY display_order ASC";  
		Cursor cursor = db.rawQuery(countQuery, new String[] {String.valueOf(pid), String.valueOf(sectionDate.getTime())});
		 
		// Walks same-date rows in display order: stop one slot before the first row whose
		// section_no is above sectionSeq, or at the row holding the preceding section; otherwise
		// the last row's order is kept.
		while (cursor.moveToNext()) {
			int idx = 0;
			order = cursor.getInt(idx++);
			int sectionNo = cursor.getInt(idx++);
			// E.g. rows (order 5, no 3) and sectionSeq 1 give 5 - 1 = 4; a first row at order 1
			// gives 0, which the caller treats like no match.
			if (sectionSeq < sectionNo) { //item is inserted before first section
				order = order - 1;
				break;
			} else if (sectionSeq - 1 == sectionNo) {
				break;
			}
			
		}
		
		cursor.close();
		DatabaseHelper.closeDB(db);
		
		return order;
	}
	
	/**
	 * The shift commits in its own transaction before the insert's transaction starts, so the two
	 * steps are not atomic together.
	 */
	private void insertSingleClip(ProgramBean program, Date sectionDate, SectionBean section, Boolean isHD) {
		int order = getSameDateOrder(program.getPid(), sectionDate, section.getSequence());
		Log.d(TAG, "shiftOrder before =" + order);
		
		// E.g. order 4 becomes slot 5; rows at 5 and above move to 6 and up, so the new clip sits
		// right after order 4.
		if (order > 0) {//Other sections with same date have been insert to playlist, shift all orders from the insert position
			order = order + 1;
			shiftDisplayOrderFrom(order);
		} else {
			order = 1;
			shiftDisplayOrder(order);
		}
		
		Log.d(TAG, "shiftOrder after =" + order);
		
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.insert("archive_playlist_clip", null, newContentValues(section, sectionDate, program, isHD, order));
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			AppUtils.handleException(TAG, "insertSingleClip Exception", ex);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * section_date is stored as epoch millis so getSameDateOrder can match it; length is always 0
	 * and is_hd holds "H" or "S"; the download columns are left unset here.
	 */
	private ContentValues newContentValues(SectionBean sectionBean, Date sectionDate, ProgramBean program, Boolean isHD, int order) {
		ContentValues ret = new ContentValues();
		ret.put("program_id", program.getPid());
		ret.put("program_name", program.getName());
		ret.put("program_hosts", program.getHosts());
		ret.put("section_id", sectionBean.getSid());
		ret.put("section_title", sectionBean.getTitle());
		ret.put("section_date", sectionDate.getTime());
		ret.put("section_time", sectionBean.getTime());
		ret.put("section_no", sectionBean.getSequence());
		ret.put("length", 0);
		ret.put("display_order", order);
		ret.put("is_hd", (isHD) ? "H" : "S");
		
		
		return ret;
	}
	
	/**
	 * With one section the order argument is ignored and the slot is computed from same-date
	 * neighbours instead.
	 */
	public void insert(ProgramBean program, Date sectionDate, ArrayList<SectionBean> sections, int order, Boolean isHD) {
		if (sections.size() == 1) {
			insertSingleClip(program, sectionDate, sections.get(0), isHD);
		} else {
			// Existing rows move up by the number of new sections; e.g. 3 sections at order 1 take
			// slots 1, 2, 3. An empty list reaches this branch, shifts by 0 and inserts nothing.
			shiftDisplayOrder(sections.size());
			SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
			sqliteDB.beginTransaction();
			
			try {
				for (SectionBean section: sections) {
					sqliteDB.insert("archive_playlist_clip", null, newContentValues(section, sectionDate, program, isHD, order));
					order ++;
				}
				sqliteDB.setTransactionSuccessful();
			} catch (Exception ex) {
				AppUtils.handleException(TAG, "insert Exception", ex);
			} finally {
				sqliteDB.endTransaction();
				DatabaseHelper.closeDB(sqliteDB);
			}
		}
	}
	
	/**
	 * The bean in item gets the new remote path before the database write, so it carries it even
	 * if the update fails.
	 */
	public void updateItemUrl(final DownloadItem item, final String remotePath) {
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			ContentValues value = new ContentValues();
			item.getBean().setRemotePath(remotePath);
			value.put("item_remote_path", remotePath);
			String[] whereCase = new String[] {
				item.getBean().getPid() + "",
				item.getBean().getSid() + ""
			};
			// Every row with this program_id and section_id pair is updated, not just one clip.
			sqliteDB.update("archive_playlist_clip", value, "program_id = ? and section_id = ?", whereCase);
	
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			AppUtils.handleException(TAG, "updateItemUrl Exception", ex);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
			//Notify listeners that the clip URL was updated
			Intent intent = new Intent();
			intent.putExtra("item", item);
			intent.setAction("broadcast_action_clips_url_updated");
			AppUtils.getApplicationContext().sendBroadcast(intent);
		}
	}
	
	/**
	 * Records the download's total size and local file path on all rows for this program and
	 * section.
	 */
	public void updateItemTotalSizeAndLocalPath(int totalSize, String localPath, int pid,  int sid) {
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			ContentValues value = new ContentValues();
			value.put("item_totalsize", totalSize);
			value.put("item_path", localPath);
			
			String[] whereCase = new String[] {
					pid + "",
					sid + ""
				};
			sqliteDB.update("archive_playlist_clip", value, "program_id = ? and section_id = ?", whereCase);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			AppUtils.handleException(TAG, "updateItemTotalSizeAndLocalPath Exception", ex);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}
	
	/**
	 * Called to record download progress; only item_finishedsize changes.
	 */
	public void updateItemFinishedSize(int finishedSize, int pid, int sid) {
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			ContentValues value = new ContentValues();
			value.put("item_finishedsize", finishedSize);
			
			String[] whereCase = new String[] {
					pid + "",
					sid + ""
				};
			sqliteDB.update("archive_playlist_clip", value, "program_id = ? and section_id = ?", whereCase);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			AppUtils.handleException(TAG, "updateItemFinishedSize Exception", ex);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * Fields are read by position, so the index sequence must match the SELECT column list in
	 * getMyPlaylistClipsCursor exactly.
	 */
	public ArrayList<PlaylistBean> getPlaylistItems() {
		ArrayList<PlaylistBean> rtList = new ArrayList<PlaylistBean>();
		Cursor cursor = getMyPlaylistClipsCursor();

		SimpleDateFormat format = DateUtil.getFormat("yyyy-MM-dd");

		while (cursor.moveToNext()) {
			int index = 0;
			PlaylistBean bean = new PlaylistBean();
			bean.setClipId(cursor.getInt(index++));
			bean.setPid(cursor.getInt(index++));
			bean.setName(cursor.getString(index++));
			bean.setHosts(cursor.getString(index++));
			bean.setSid(cursor.getInt(index++));
			bean.setTitle(cursor.getString(index++));
			// section_date holds epoch millis; it is read as a double and cast back to long.
			Date sectionDate = new Date((long) cursor.getDouble(index++));
			bean.setSectionDate(sectionDate);
			bean.setSectinDateStr(format.format(sectionDate));
			bean.setTime(cursor.getString(index++));
			bean.setSequence(cursor.getInt(index++));
			bean.setRemotePath(cursor.getString(index++));
			bean.setFilePath(cursor.getString(index++));
			bean.setTotalSize(cursor.getInt(index++));
			bean.setFinishedSize(cursor.getInt(index++));
			bean.setOrder(cursor.getInt(index++));
			// is_hd is "H" for HD rows; any other value maps to false.
			bean.setIsHD(cursor.getString(index++).equals("H"));
			rtList.add(bean);
		}
		cursor.close();
		// Releases the connection held in db by the cursor method; the cursor is closed first.
		closeDB();
		return rtList;
	}
	
	/**
	 * Same mapping as the no-argument version, but rows are filtered by the caller's clause and
	 * arguments.
	 */
	public ArrayList<PlaylistBean> getPlaylistItems(String where, String[] objects) {
		ArrayList<PlaylistBean> rtList = new ArrayList<PlaylistBean>();
		Cursor cursor = getMyPlaylistClipsCursorWithOperators(where, objects);

		SimpleDateFormat format = DateUtil.getFormat("yyyy-MM-dd");

		while (cursor.moveToNext()) {
			int index = 0;
			PlaylistBean bean = new PlaylistBean();
			bean.setClipId(cursor.getInt(index++));
			bean.setPid(cursor.getInt(index++));
			bean.setName(cursor.getString(index++));
			bean.setHosts(cursor.getString(index++));
			bean.setSid(cursor.getInt(index++));
			bean.setTitle(cursor.getString(index++));
			Date sectionDate = new Date((long) cursor.getDouble(index++));
			bean.setSectionDate(sectionDate);
			bean.setSectinDateStr(format.format(sectionDate));
			bean.setTime(cursor.getString(index++));
			bean.setSequence(cursor.getInt(index++));
			bean.setRemotePath(cursor.getString(index++));
			bean.setFilePath(cursor.getString(index++));
			bean.setTotalSize(cursor.getInt(index++));
			bean.setFinishedSize(cursor.getInt(index++));
			bean.setOrder(cursor.getInt(index++));
			bean.setIsHD(cursor.getString(index++).equals("H"));
			rtList.add(bean);
		}
		cursor.close();
		closeDB();
		return rtList;
	}  

	/**
	 * where is pasted as-is between the table alias and ORDER BY, so it must start with WHERE and
	 * end with a space, e.g. "WHERE p.program_id = ? " with objects {"12"}; an empty string gives
	 * the full list.
	 */
	public Cursor getMyPlaylistClipsCursorWithOperators(String where, String[] objects) {
		// Closing first drops the connection of any earlier cursor from this DAO, so such a cursor
		// can no longer be read.
		closeDB();
		db = dbHelper.getReadableDatabase();
		String sql = " SELECT p.clip_id, "
				+ "p.program_id, "
				+ "p.program_name, "
				+ "p.program_hosts, "
				+ "p.section_id, "
				+ "p.section_title,"
				+ "p.section_date, "
				+ "p.section_time, "
				+ "p.section_no,  "
				+ "p.item_remote_path, "
				+ "p.item_path, "
				+ "p.item_totalsize,  "
				+ "p.item_finishedsize, "
				+ "p.display_order, "
				+ "p.is_hd"
				+ " FROM archive_playlist_clip p "
				+ where
				+ "ORDER BY p.display_order ASC";
		// The caller owns the returned cursor and must close it and then call closeDB.
		return db.rawQuery(sql, objects);
	}
	
	public Cursor getMyPlaylistClipsCursor() {
		closeDB();
		db = dbHelper.getReadableDatabase();
		String sql = " SELECT p.clip_id, "
				+ "p.program_id, "
				+ "p.program_name, "
				+ "p.program_hosts, "
				+ "p.section_id, "
				+ "p.section_title,"
				+ "p.section_date, "
				+ "p.section_time, "
				+ "p.section_no,  "
				+ "p.item_remote_path, "
				+ "p.item_path, "
				+ "p.item_totalsize,  "
				+ "p.item_finishedsize, "
				+ "p.display_order, "
				+ "p.is_hd"
				+ " FROM archive_playlist_clip p ORDER BY p.display_order ASC";
		return db.rawQuery(sql, null);
	}
	
	
	/**
	 * Affects only the connection held in db; if it is null or already closed this does nothing.
	 */
	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
	
	/**
	 * Increase the current display orders for playlist items in db
	 * */
	public void shiftDisplayOrder(int increment) {
		// The increment is concatenated into the SQL and applied to every row; e.g. increment 3
		// turns orders 1, 2 into 4, 5.
		String updateStatement = "Update archive_playlist_clip set display_order = display_order + " + increment;
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.execSQL(updateStatement);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}
	
	public void shiftDisplayOrderFrom(int targetOrder) {
		// Rows at or after targetOrder move up by one, leaving targetOrder free; e.g. target 5
		// turns orders 4, 5, 6 into 4, 6, 7.
		String updateStatement = "Update archive_playlist_clip set display_order = display_order + 1 where display_order >= " + targetOrder;
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.execSQL(updateStatement);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}
	
	
	
}
