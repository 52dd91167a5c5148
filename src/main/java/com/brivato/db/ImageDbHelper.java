/*
 * Stores the picked photos with their thumbnails and sizes in images.db. Callers select rows with
 * raw where strings such as "type='add'". open() must run first, because only it sets db.
 */
package com.brivato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The photos picked for a collage or a GIF (type 'add'), with their thumbnails (min_image).
 */
public class ImageDbHelper extends SQLiteOpenHelper {
	private static final String TABLE = "images";
	private SQLiteDatabase db;

	public ImageDbHelper(Context context) {
		super(context, "images.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, ids only grow, so ordering by id below returns rows in insertion
		// order.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, image BLOB,"
				+ " min_image BLOB, type TEXT, width INTEGER, height INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public Cursor query(String where, String[] columns) {
		return db.query(TABLE, columns, where, null, null, null, "id");
	}

	public long insert(ContentValues values) {
		return db.insert(TABLE, null, values);
	}

	public boolean hasEntries(String where) {
		Cursor cursor = db.query(TABLE, new String[] { "id" }, where, null, null, null, null);
		// Only ids are fetched, since the check needs the row count alone.
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	public void clearEntries() {
		// A null where clause removes every row of every type.
		db.delete(TABLE, null, null);
	}
}
