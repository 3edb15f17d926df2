/*
 * Defines the SQLite schema of "archive881903.db" at version 2. onCreate builds all eight tables
 * named by the constants, the last two through createTableForV2. onUpgrade handles only the step
 * from version 1 to 2: it empties four content tables and adds the two version-2 tables, while the
 * playlist clip and channel tables keep their rows. closeDB is a null-safe helper for callers done
 * with a database handle.
 */
package com.pelsarix.archive.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String SQL_TABLE_LAST_UPDATED = "last_updated";
    public static final String SQL_TABLE_PROGRAM = "archive_program";
    public static final String SQL_TABLE_CATEGORY = "category";
    public static final String SQL_TABLE_SECTION = "archive_section";
    public static final String SQL_TABLE_PLAYLIST_CLIP = "archive_playlist_clip";
    public static final String SQL_TABLE_CHANNEL = "archive_channel";
    public static final String SQL_TABLE_FREE = "archive_free";
    public static final String SQL_TABLE_FAVORITE = "archive_favorite";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; onUpgrade runs
     * statements only for the pair 1 to 2, so any other pair changes nothing.
     */
    public static final int DB_VERSION = 2;

    public DatabaseHelper(Context context) {
		super(context, "archive881903.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb=null;
		
		sb=new StringBuilder();
		sb.append("create table "+SQL_TABLE_LAST_UPDATED+" (");
		// The key is the primary key, so each key holds a single last-updated date.
		sb.append(" last_updated_key varchar primary key not null unique,");
		sb.append(" last_updated_date varchar");
		sb.append(" )");
		db.execSQL(sb.toString());
		
		sb=new StringBuilder();
		sb.append("CREATE TABLE "+ SQL_TABLE_CATEGORY +" (");
		sb.append("id integer primary key autoincrement,");
		sb.append(" category_id integer ASC,");
		sb.append(" category_name varchar(30),");
		sb.append(" category_introduction varchar(50),");
        sb.append(" category_sequence integer,");
		// Inserting a second row with the same category_id violates this constraint.
		sb.append(" unique(category_id)");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb=new StringBuilder();
		sb.append("CREATE TABLE "+ SQL_TABLE_PROGRAM +" (");
		sb.append("id integer primary key autoincrement,");
		sb.append(" program_id integer ASC,");
		sb.append(" category_id integer,");
		sb.append(" program_name varchar(40),");
		sb.append(" program_hosts varchar(100),");
		sb.append(" program_type integer,");
		sb.append(" program_sequence integer,");
		sb.append(" status varchar(2),");
		// Uniqueness is per category and program pair, so one program can appear under several
		// categories.
		sb.append(" unique(category_id, program_id)");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb=new StringBuilder();
		sb.append("CREATE TABLE "+ SQL_TABLE_SECTION +" (");
		sb.append("id integer primary key autoincrement,");
		sb.append(" section_id integer,");
		sb.append(" program_id integer ASC,");
		sb.append(" section_title varchar(40),");
		sb.append(" section_date date ASC,");
		sb.append(" section_time varchar(15),");
		sb.append(" section_no integer ASC,");
		sb.append(" length integer,");
		sb.append(" status varchar(2),");
		// One row per program, section date and section number.
		sb.append(" unique(program_id, section_date, section_no)");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb=new StringBuilder();
		sb.append("CREATE TABLE "+ SQL_TABLE_PLAYLIST_CLIP +" (");
		sb.append("clip_id integer primary key autoincrement,");
		sb.append(" program_id integer,");
		sb.append(" program_name varchar(40),");
		sb.append(" program_hosts varchar(100),");
		sb.append(" section_id integer,");
		sb.append(" section_title varchar(40),");
		sb.append(" section_date date,");
		sb.append(" section_time varchar(15),");
		sb.append(" section_no integer,");
		// Length is text in this table but an integer in the section table.
		sb.append(" length varchar(10),");
		sb.append(" item_remote_path varchar(255),");
		sb.append(" item_path varchar(100),");
		sb.append(" item_totalsize integer,");
		sb.append(" item_finishedsize integer,");
		sb.append(" display_order integer,");
		sb.append(" is_hd varchar(1)");
		sb.append(")");
		db.execSQL(sb.toString());
		
		sb=new StringBuilder();
		sb.append("CREATE TABLE "+ SQL_TABLE_CHANNEL +"( ");
		// A plain integer primary key aliases the SQLite rowid, so ids come from the inserted data
		// or are assigned by SQLite when omitted.
		sb.append("id integer primary key, ");
		sb.append("type integer not null, ");
		sb.append("ckey text, ");
        sb.append("name text, ");
        sb.append("remote_icon text, ");
        sb.append("icon text, ");
        sb.append("random text, ");
        sb.append("display_order integer, ");
        sb.append("retry_count integer, ");
        sb.append("stream_url text ");
		sb.append(")");
		db.execSQL(sb.toString());

        // Fresh installs get the version-2 tables here, so they end up with the same tables as an
        // upgraded install.
        createTableForV2(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            // Deleting with a null where clause clears every row but keeps the table; cleared
            // content tables are filled again by later fetches.
            db.delete(SQL_TABLE_LAST_UPDATED, null, null);
            db.delete(SQL_TABLE_PROGRAM, null, null);
            db.delete(SQL_TABLE_CATEGORY, null, null);
            db.delete(SQL_TABLE_SECTION, null, null);
            
            createTableForV2(db);
        }
	}

    public static void closeDB(SQLiteDatabase db){
    	if(db != null && db.isOpen()){
    		db.close();
    	}
    }

    /**
     * Plain CREATE TABLE fails if the table exists, so this may run only where these two tables
     * are absent, as in onCreate and the 1-to-2 upgrade.
     */
    private static void createTableForV2(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+ SQL_TABLE_FREE +"( "+
                "id integer primary key, " +
                "program_name text, " +
                "name text, " +
                "clip_length text, " +
                "item_url text, " +
                "display_order integer, " +
                "program_date date ASC " +
                ")"
        );

        db.execSQL("CREATE TABLE "+ SQL_TABLE_FAVORITE +"( "+
                "program_id integer primary key, " +
                "display_order integer " +
                ")"

        );
    }
}
