/*
 * Stores and reads the archive's programs and sections in the local SQLite database opened through
 * DatabaseHelper. The update methods take server JSON (a ProgramList or SectionList array) and
 * write one row per element inside a single transaction. The query methods read categories,
 * programs, section dates, sections and recent clips back into beans. Sections link to programs by
 * program_id, and programs link to categories by category_id. Each data method opens its own
 * database handle and closes it with DatabaseHelper.closeDB before returning.
 */
package com.pelsarix.archive.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsarix.archive.bean.CategoryBean;
import com.pelsarix.archive.bean.NewSectionBean;
import com.pelsarix.archive.bean.ProgramBean;
import com.pelsarix.archive.bean.ProgramDateBean;
import com.pelsarix.archive.bean.SectionBean;
import com.pelsarix.archive.helper.DatabaseHelper;
import com.pelsarix.archive.manager.FavoriteListManager;
import com.pelsarix.archive.util.DateUtil;
import com.pelsarix.cricommonlibrary.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveProgramDao {

	private static final String TAG = "ArchiveProgramDao";
	/**
	 * Created once per DAO with the application context; the instance methods open a database from
	 * it on every call, while the static methods build their own helper.
	 */
	private DatabaseHelper dbHelper;

	public ArchiveProgramDao() {
		dbHelper = new DatabaseHelper(AppUtils.getApplicationContext());
	}

	/**
	 * Empties archive_program. On failure the exception goes to AppUtils.handleException, and
	 * because setTransactionSuccessful was skipped, endTransaction rolls the delete back.
	 */
	public void deleteProgram() {
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.delete("archive_program",
					null, null);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			AppUtils.handleException(TAG, "deleteProgram Exception", e);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * Same pattern as deleteProgram but for archive_section; deleteProgram leaves sections behind,
	 * so they need this call or deleteSectionByNotExistProgram.
	 */
	public void deleteSection() {
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		sqliteDB.beginTransaction();
		try {
			sqliteDB.delete("archive_section",
					null, null);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			AppUtils.handleException(TAG, "deleteSection Exception", e);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * Writes one archive_program row per ProgramList element, mapping pid, cid, name, hosts, type
	 * and sequence to columns. replace() inserts the row, first dropping any existing row it
	 * collides with on a unique or primary key constraint. If any element lacks a key or has the
	 * wrong type, the whole batch rolls back, and the caller gets no sign of it beyond the printed
	 * stack trace.
	 */
	public void updateProgram(JSONObject result) {

		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		sqliteDB.beginTransaction();
		try {
			JSONArray programs = result
					.getJSONArray("ProgramList");
			for (int i = 0; i < programs.length(); i++) {
				JSONObject program = programs.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put(
						"program_id",
						program.getInt("pid"));
				values.put(
						"category_id",
						program.getInt("cid"));
				values.put(
						"program_name",
						program.getString("name"));
				values.put(
						"program_hosts",
						program.getString("hosts"));
				values.put(
						"program_type",
						program.getInt("type"));
				values.put(
						"program_sequence",
						program.getInt("sequence"));
				sqliteDB.replace(
						"archive_program", null,
						values);
			}
			sqliteDB.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * Works like updateProgram for SectionList, but returns false when the batch fails and rolls
	 * back. Every row is saved with status "A" and length 0, and the queries below return only
	 * rows with status "A".
	 */
	public Boolean updateSection(JSONObject result) {
		boolean success = true;
		SQLiteDatabase sqliteDB = dbHelper.getWritableDatabase();
		sqliteDB.beginTransaction();
		try {

			SimpleDateFormat sdf = DateUtil.getGeneralFormat();
			JSONArray sections = result
					.getJSONArray("SectionList");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("section_id",
						section.getInt("sid"));
				values.put(
						"program_id",
						section.getInt("pid"));
				values.put(
						"section_title",
						section.getString("title"));
				// The date string is parsed with DateUtil's general format and stored as epoch
				// milliseconds, which getSections matches exactly; a string the format can't parse
				// throws, and the whole batch fails.
				values.put(
						"section_date",
						sdf.parse(
								section.getString("date"))
								.getTime());
				values.put(
						"section_time",
						section.getString("time"));
				values.put(
						"section_no",
						section.getInt("sectionNo"));
				values.put(
						"status",
						"A");
				values.put(
						"length",
						0);
				sqliteDB.replace(
						"archive_section", null,
						values);
			}
			sqliteDB.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
		return success;
	}

	/**
	 * Returns categories ordered by category_sequence, or null rather than an empty list when the
	 * table is empty; the index counter must follow the SELECT column order.
	 */
	public ArrayList<CategoryBean> getAllCategories() {
		ArrayList<CategoryBean> beans = null;
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		String sql = "SELECT c.category_id, c.category_name, c.category_introduction, c.category_sequence FROM category c ORDER BY c.category_sequence ASC";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int index = 0;
			CategoryBean bean = new CategoryBean();
			bean.setCid(cursor.getInt(index++));
			bean.setName(cursor.getString(index++));
			bean.setIntroduction(cursor.getString(index++));
			bean.setSequence(cursor.getInt(index++));
			if (beans == null)
				beans = new ArrayList<CategoryBean>();
			beans.add(bean);
		}
		cursor.close();
		DatabaseHelper.closeDB(sqLiteDatabase);
		return beans;
	}

	/**
	 * Returns one program's active sections for one day, ordered by section_no, or null when none
	 * match. sectionDate must carry exactly the millisecond value updateSection stored, because
	 * section_date is compared with "=", so a Date one millisecond off matches nothing.
	 */
	public ArrayList<SectionBean> getSections(int pid, Date sectionDate) {
		ArrayList<SectionBean> beans = null;
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		String sql = " SELECT DISTINCT(s.id), s.section_id, s.section_title, s.section_time, s.section_no FROM "
				+ "archive_section"
				+ " s WHERE s.program_id = ? AND s."
				+ "section_date"
				+ " = ?  AND s."
				+ "status"
				+ " = '"
				+ "A"
				+ "' ORDER BY section_no ASC";

		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				String.valueOf(pid), String.valueOf(sectionDate.getTime()) });
		while (cursor.moveToNext()) {
			if (beans == null) {
				beans = new ArrayList<SectionBean>();
			}
			int index = 1; // first column is the row ID, don't care here
			SectionBean bean = new SectionBean();
			bean.setSid(cursor.getInt(index++));
			bean.setTitle(cursor.getString(index++));
			bean.setTime(cursor.getString(index++));
			bean.setSequence(cursor.getInt(index++));
			beans.add(bean);
		}
		cursor.close();
		DatabaseHelper.closeDB(sqLiteDatabase);
		return beans;
	}

	/**
	 * Lists the distinct days that have active sections for a program, newest first, or null when
	 * there are none. The LEFT JOIN keeps a section even when its program row is missing.
	 */
	public ArrayList<ProgramDateBean> getSectionDate(int pid) {
		ArrayList<ProgramDateBean> allDate = null;
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		String sql = " SELECT DISTINCT(s."
				+ "section_date"
				+ ") as "
				+ "section_date"
				+ " FROM "
				+ "archive_section"
				+ " s LEFT JOIN "
				+ "archive_program"
				+ " p ON s."
				+ "program_id"
				+ " = p."
				+ "program_id"
				+ " WHERE s."
				+ "program_id"
				+ " = ?  AND s."
				+ "status"
				+ " = '"
				+ "A"
				+ "' ORDER BY " + "section_date" + " DESC";

		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(pid) });
		while (cursor.moveToNext()) {
			if (allDate == null) {
				allDate = new ArrayList<ProgramDateBean>();
			}
			int index = 0;
			// The stored milliseconds are read as a double and cast back; epoch milliseconds fit
			// exactly in a double's 53-bit mantissa, so the cast loses nothing.
			allDate.add(new ProgramDateBean(new Date((long) cursor
					.getDouble(index++))));
		}
		cursor.close();
		DatabaseHelper.closeDB(sqLiteDatabase);
		return allDate;
	}

	/**
	 * Returns a category's programs ordered by program_sequence, each with the date of its newest
	 * section taken from a MAX(section_date) subquery grouped by program_id. Favourite status
	 * comes from FavoriteListManager for each row. Returns null when the category has no programs.
	 */
	public ArrayList<ProgramBean> getPrograms(int cid) {
		ArrayList<ProgramBean> beans = null;
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

		String sql = " SELECT p."
				+ "program_id"
				+ ", p."
				+ "program_name"
				+ ", p."
				+ "program_hosts"
				+ ", p."
				+ "program_type"
				+ ", p."
				+ "program_sequence"
				+ ", s."
				+ "section_date"
				+ " as latest_section_date from "
				+ "archive_program"
				+ " p LEFT JOIN (SELECT MAX("
				+ "section_date"
				+ ") AS " + "section_date" + ", "
				+ "program_id" 
				+ " FROM "
				+ "archive_section"
				+ " GROUP BY "
				+ "program_id" + ") s ON p."
				+ "program_id" + " = s."
				+ "program_id"
				+ " where p."
				+ "category_id"
				+ "= ? ORDER BY p."
				+ "program_sequence"
				+ " ASC ";
		
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { String.valueOf(cid) });
		while (cursor.moveToNext()) {
			int index = 0;
			ProgramBean bean = new ProgramBean();
			bean.setPid(cursor.getInt(index++));
			bean.setName(cursor.getString(index++));
			bean.setHosts(cursor.getString(index++));
			bean.setType(cursor.getInt(index++));
			bean.setSequence(cursor.getInt(index++));
			// A program with no sections gets NULL from the LEFT JOIN, and getDouble then yields
			// 0. Its latest date becomes epoch time 0, while the isNull check leaves the display
			// string unset.
			Date lastDate = new Date((long) cursor.getDouble(index));
			bean.setLatestSectionDate(lastDate);
			if (!cursor.isNull(index)) {
				bean.setLatestSectionDateStr(DateUtil.FormatDateForDisplay(lastDate));
			}
			// The index is advanced only here because the same column is read twice above.
			index++;

			if (beans == null)
				beans = new ArrayList<ProgramBean>();
			
			// check favorite list
			bean.setAddedToFavorite(FavoriteListManager.getInstance().isBookmarked(bean.getPid()));
			
			beans.add(bean);

		}
		cursor.close();
		DatabaseHelper.closeDB(sqLiteDatabase);
		return beans;
	}

	/**
	 * COUNT(*) always yields exactly one row, so the loop runs once; the result is 0 only for an
	 * empty table.
	 */
	public int getTotalNumOfProgram() {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select COUNT(*) AS count from "
								+ "archive_program",
						null);
		int keyIndex = cursor.getColumnIndex("count");
		while (cursor.moveToNext()) {
			result = cursor.getInt(keyIndex);
		}
		cursor.close();
		DatabaseHelper.closeDB(db);
		return result;
	}

	/**
	 * Same single-row COUNT read as getTotalNumOfProgram, over archive_section.
	 */
	public int getTotalNumOfSection() {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select COUNT(*) AS count from "
								+ "archive_section",
						null);
		int keyIndex = cursor.getColumnIndex("count");
		while (cursor.moveToNext()) {
			result = cursor.getInt(keyIndex);
		}
		cursor.close();
		DatabaseHelper.closeDB(db);
		return result;
	}

	/**
	 * Returns up to limit sections dated within the last seven days, newest first by date, then
	 * time, then section_no, each joined to its program's name, type and hosts. Unlike the other
	 * queries it returns an empty list, never null. filterProgramIds is a comma-separated list of
	 * program IDs to exclude, or null for no filter.
	 */
	public ArrayList<NewSectionBean> getNewClips(int limit, String filterProgramIds) {
		ArrayList<NewSectionBean> beans = new ArrayList<NewSectionBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT DISTINCT(s.section_id), s."
				+ "program_id"
				+ ", s."
				+ "section_title"
				+ ", s."
				+ "section_date"
				+ ", s."
				+ "section_time"
				+ ", s."
				+ "section_no"
				+ ", p."
				+ "program_name"
				+ ", p."
				+ "program_type"
				+ ", p."
				+ "program_hosts"
				+ "  FROM "
				+ "archive_section"
				+ " s LEFT JOIN "
				+ "archive_program"
				+ " p ON s."
				+ "program_id"
				+ " = p."
				+ "program_id"
				+ "  WHERE s."
				+ "section_date"
				+ " > ? ";

		// each filtered program ID is bound as its own argument
		ArrayList<String> filterArgs = new ArrayList<String>();
		// Each ID gets its own "?", so for "12, 15" this adds "AND s.program_id NOT IN ( ?, ? )"
		// with args "12" and "15"; an empty string still yields one placeholder bound to "".
		if (filterProgramIds != null) {
			StringBuilder placeholders = new StringBuilder();
			for (String id : filterProgramIds.split(",")) {
				if (placeholders.length() > 0)
					placeholders.append(", ");
				placeholders.append("?");
				filterArgs.add(id.trim());
			}
			sql += "AND s."
					+ "program_id"
					+ " NOT IN ( " + placeholders + " ) ";
		}

		sql += " ORDER BY "
				+ "section_date"
				+ " DESC, "
				+ "section_time"
				+ " DESC, "
				+ "section_no"
				+ " DESC LIMIT ? ";

		// The bound arguments must follow placeholder order: first the cutoff (now minus seven
		// days, in milliseconds), then the filter IDs, then the limit.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -7); // minus 7 days
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(calendar.getTimeInMillis()));
		args.addAll(filterArgs);
		args.add(String.valueOf(limit));
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

		while (cursor.moveToNext()) {
			int index = 0;
			// Column 3 is section_date; it is read first so a row can be skipped before a bean is
			// built.
			double date = cursor.getDouble(3);
            if (date <= 0) {
                continue;
            }
			NewSectionBean bean = new NewSectionBean();
			bean.setSid(cursor.getInt(index++));
			bean.setPid(cursor.getInt(index++));
			bean.setTitle(cursor.getString(index++));
			bean.setDate(new Date((long) date));
			index++; // date column already read above
			bean.setTime(cursor.getString(index++));
			bean.setSequence(cursor.getInt(index++));
			bean.setName(cursor.getString(index++));
			bean.setType(cursor.getInt(index++));
			bean.setHosts(cursor.getString(index++));

			beans.add(bean);
		}

		cursor.close();
		DatabaseHelper.closeDB(db);

		return beans;
	}

	/**
	 * Deletes every program whose category_id is in idListStr, a comma-separated list. For example
	 * "3, 5" becomes args "3" and "5" and the clause "category_id IN ( ?, ? )". The method is
	 * static, so it opens its own helper. Those programs' sections stay in archive_section until
	 * deleteSectionByNotExistProgram runs.
	 */
	public static void deleteProgramIn(String idListStr) {
		String[] args = { idListStr };
		DatabaseHelper dbHelper = new DatabaseHelper(
				AppUtils.getApplicationContext());
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		sqliteDB.beginTransaction();
		try {
			// one placeholder per ID in the comma-separated list
			if (idListStr != null) {
				args = idListStr.split(",");
				for (int i = 0; i < args.length; i++) {
					args[i] = args[i].trim();
				}
			}
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				if (i > 0)
					placeholders.append(", ");
				placeholders.append("?");
			}
			sqliteDB.delete(
					"archive_program",
					"program_id"
							+ " IN (SELECT "
							+ "program_id"
							+ " FROM "
							+ "archive_program"
							+ " WHERE "
							+ "category_id" 
							+ " IN ( " + placeholders + " ))", args);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			AppUtils.handleException(TAG, "deleteProgramIn Exception", e);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

	/**
	 * Removes sections whose program_id no longer appears in archive_program, so it has to run
	 * after deleteProgramIn or deleteProgram to catch the sections they leave behind.
	 */
	public static void deleteSectionByNotExistProgram() {
		DatabaseHelper dbHelper = new DatabaseHelper(
				AppUtils.getApplicationContext());
		SQLiteDatabase sqliteDB = dbHelper.getReadableDatabase();
		sqliteDB.beginTransaction();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("program_id");
			sb.append(" NOT IN ( SELECT program_id FROM ");
			sb.append("archive_program");
			sb.append(" )");
			sqliteDB.delete("archive_section",
					sb.toString(), null);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			AppUtils.handleException(TAG,
					"deleteSectionByNotExistProgram Exception", e);
		} finally {
			sqliteDB.endTransaction();
			DatabaseHelper.closeDB(sqliteDB);
		}
	}

}
