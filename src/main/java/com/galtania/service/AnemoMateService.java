/*
 * Keeps weather-measurement records in a local SQLite database. The document table holds one row
 * per recording session with its title, time, remarks and unit settings. The anemodata table holds
 * readings linked to a document through its did column. The constructor opens one database handle
 * that every method reuses, so closeDatabase must come last. Single-row lookups copy the cursor
 * into a Document and close it, while list methods hand back open cursors that the caller must
 * close.
 */
package com.galtania.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtania.dao.AnemoDataDao;
import com.galtania.dao.DocumentDao;
import com.galtania.domain.AnemoDate;
import com.galtania.domain.Document;
import com.galtania.util.DBOpenHelper;

/**
 * 数据操作类
 * 
 */
public class AnemoMateService extends DBOpenHelper implements DocumentDao,
		AnemoDataDao {
	/**
	 * Shared by all methods for both reads and writes; it is set once in the constructor and
	 * closed only by closeDatabase.
	 */
	private SQLiteDatabase readableDatabase = null;

	public AnemoMateService(Context context) {
		super(context);
		readableDatabase = this.getReadableDatabase();
	}

	@Override
	public void insertDocument(Document ci) {

		// The column list and the parameter array must stay in the same order; _id is not bound,
		// so the database assigns it.
		readableDatabase
				.execSQL(
						"INSERT INTO document (file_type, file_title, file_time, remarks ,tem_unit, wind_unit,fl_unit) values (?,?,?,?,?,?,?) ",
						new Object[] { ci.getFile_type(), ci.getFile_title(),
								ci.getFile_time(), ci.getRemarks(),
								ci.getTem_unit(), ci.getWind_unit(),
								ci.getFl_unit() });
	}

	@Override
	public void deleteDocument(Integer id) {
		// Only the document row is removed; readings in anemodata that carry this id as did are
		// left for deleteMeterdata.
		readableDatabase.execSQL("DELETE FROM document WHERE _id=?",
				new Object[] { id });
	}

	@Override
	public void modifiyDocument(Document ci) {
		// Only remarks is written; every other field of ci except its id is ignored.
		readableDatabase.execSQL("UPDATE document SET remarks=? where _id=?",
				new Object[] { ci.getRemarks(), ci.getId() });
	}

	@Override
	public Cursor getAllDocument() {
		// Rows come back with the highest _id first, and the caller owns the returned cursor and
		// must close it.
		return readableDatabase.rawQuery(
				"SELECT * FROM document ORDER BY _id desc", null);
	}

	@Override
	public Document getDocument(Integer id) {
		Document ci = null;
		Cursor cursor = readableDatabase.rawQuery(
				"SELECT * FROM document WHERE _id=?",
				new String[] { id.toString() });
		// When no row has this id, ci stays null and null is returned.
		if (cursor.moveToFirst()) {
			int eid = cursor.getInt(cursor.getColumnIndex("_id"));
			String type = cursor.getString(cursor.getColumnIndex("file_type"));
			String file_title = cursor.getString(cursor
					.getColumnIndex("file_title"));
			String file_time = cursor.getString(cursor
					.getColumnIndex("file_time"));
			String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
			String tem_unit = cursor.getString(cursor.getColumnIndex("tem_unit"));
			String wind_unit = cursor.getString(cursor
					.getColumnIndex("wind_unit"));
			String fl_unit = cursor.getString(cursor
					.getColumnIndex("fl_unit"));
			
			ci = new Document(eid, type, file_title, file_time, remarks,
					tem_unit, wind_unit,fl_unit);
		}
		cursor.close();

		return ci;
	}

	@Override
	public Document getTopDocument() {
		Document ci = null;
		// The subquery drops every row that has a larger _id, so only the highest _id survives;
		// for ids 3, 7 and 5 it returns 7, and an empty table yields null.
		Cursor cursor = readableDatabase
				.rawQuery(
						"select * from document t1 where not exists (select 1 from document where _id > t1._id)",
						null);
		if (cursor.moveToFirst()) {
			int eid = cursor.getInt(cursor.getColumnIndex("_id"));
			String type = cursor.getString(cursor.getColumnIndex("file_type"));
			String file_title = cursor.getString(cursor
					.getColumnIndex("file_title"));
			String file_time = cursor.getString(cursor
					.getColumnIndex("file_time"));
			String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
			String tem_unit = cursor.getString(cursor.getColumnIndex("tem_unit"));
			String wind_unit = cursor.getString(cursor
					.getColumnIndex("wind_unit"));
			String fl_unit = cursor.getString(cursor
					.getColumnIndex("fl_unit"));
			
			ci = new Document(eid, type, file_title, file_time, remarks,
					tem_unit, wind_unit,fl_unit);
		}
		cursor.close();

		return ci;
	}

	public void closeDatabase() {
		if (readableDatabase != null) {
			readableDatabase.close();
		}
	}

	@Override
	public void insertMeterdata(AnemoDate meterDate) {
		readableDatabase
				.execSQL("INSERT INTO anemodata (fw, fl, fs, did) values (?,?,?,?) ",
						new Object[] { meterDate.getFw(), meterDate.getFl(),
								meterDate.getFs(), meterDate.getDid() });
	}

	@Override
	public void deleteMeterdata(Integer did) {
		readableDatabase.execSQL("DELETE FROM anemodata where did = ? ",
				new Object[] { did });
	}

	@Override
	public Cursor getAllMeterdata(Integer did) {
		// The cursor is returned open, and the caller must close it.
		return readableDatabase.rawQuery(
				"SELECT * FROM anemodata where did=?",
				new String[] { did.toString() });
	}

	@Override
	public String getMaxFs(Integer did) {
		String maxFs = null;
		Cursor cursor = readableDatabase.rawQuery(
				"select max(fs) from anemodata where did=?",
				new String[] { did.toString() });
		if (cursor.moveToFirst()) {
			// The column is named by the expression text "max(fs)" because the query gives no
			// alias, so changing the query means changing this name too. The aggregate still
			// returns one row when did has no readings, and then the value read is null.
			maxFs = cursor.getString(cursor.getColumnIndex("max(fs)"));
		}
		cursor.close();

		return maxFs;
	}

	@Override
	public String getMinFs(Integer did) {
		String minFs = null;
		Cursor cursor = readableDatabase.rawQuery(
				"select min(fs) from anemodata where did=?",
				new String[] { did.toString() });
		if (cursor.moveToFirst()) {
			minFs = cursor.getString(cursor.getColumnIndex("min(fs)"));
		}
		cursor.close();

		return minFs;
	}

	@Override
	public String getAvgFs(Integer did) {
		String avgFs = null;
		Cursor cursor = readableDatabase.rawQuery(
				"select avg(fs) from anemodata where did=?",
				new String[] { did.toString() });
		if (cursor.moveToFirst()) {
			// The average is read as text; for example, readings of 2 and 3 give "2.5".
			avgFs = cursor.getString(cursor.getColumnIndex("avg(fs)"));
		}
		cursor.close();

		return avgFs;
	}

}
