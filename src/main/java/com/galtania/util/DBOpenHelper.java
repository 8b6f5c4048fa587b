/*
 * Opens the app's SQLite database at a fixed external storage path and, when the file is new,
 * creates the document table and the anemodata table, whose did column holds a document id.
 */
package com.galtania.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper stores this in the file and calls onUpgrade when it is raised.
	 */
	private static final int VERSION = 1;
	private static final String DATABASE_NAME = "AnemoMate.db";
	/**
	 * This is computed once when the class loads, and the helper gets this absolute path, not a
	 * bare name.
	 */
	private static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/AnemoMates";

	/**
	 * Nothing opens here; the first getReadableDatabase or getWritableDatabase call opens the file
	 * and runs onCreate.
	 */
	public DBOpenHelper(Context context) {
		super(context, DATABASE_PATH + "/" + DATABASE_NAME, null, VERSION);
	}

	/**
	 * This runs only for a new database file, so schema edits here skip existing files.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE document("
				+ "_id INTEGER PRIMARY KEY autoincrement,"
				+ "file_type varchar(10)," + "file_title varchar(20),"
				+ "file_time varchar(20)," + "remarks varchar(200),"
				+ "tem_unit varchar(10)," + "wind_unit varchar(10),"
				+ "fl_unit varchar(10)" + ")");
		db.execSQL("CREATE TABLE anemodata("
				+ "_id INTEGER PRIMARY KEY autoincrement,"
				+ "fw varchar(10)," + "fl varchar(10),"
				+ "fs float," + "did INTEGER" + ")");
		Log.i("sqlite", "创建表ok!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
