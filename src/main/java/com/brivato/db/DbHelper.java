/*
 * Creates one SQLite database per table, named after that table, and wraps query, insert, update
 * and delete on it. By default it holds the friends table; subclasses such as AccountDb pass their
 * own table name and columns. Every table gets an id INTEGER PRIMARY KEY in front of the given
 * columns. open() must run before any other call, since only it sets db.
 */
package com.brivato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The friends cached per platform and token. The where strings come from the callers.
 */
public class DbHelper extends SQLiteOpenHelper {
	private final String table;
	private final String columns;
	private SQLiteDatabase db;

	public DbHelper(Context context) {
		this(context, "friends", "type TEXT, token TEXT, friend_name TEXT, at INTEGER, add_time INTEGER, "
				+ "delete_time INTEGER, profile_image_url TEXT, profile_image BLOB");
	}

	DbHelper(Context context, String table, String columns) {
		// The file name is derived from the table, for example "friends" becomes friends.db and
		// "account" becomes account.db.
		super(context, table + ".db", null, 1);
		this.table = table;
		this.columns = columns;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, " + columns + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public Cursor query(String where) {
		return query(where, null, null, null);
	}

	public Cursor query(String where, String[] cols, String orderBy) {
		return query(where, cols, orderBy, null);
	}

	public Cursor query(String where, String[] cols, String orderBy, String limit) {
		// A null where matches every row, null cols returns all columns and a null limit returns
		// every row.
		return db.query(table, cols, where, null, null, null, orderBy, limit);
	}

	public long insert(ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		return db.insert(table, null, values);
	}

	public int update(String where, ContentValues values) {
		// Returns the number of rows changed; deletion below likewise returns the number removed.
		return db.update(table, values, where, null);
	}

	public int delete(String where) {
		return db.delete(table, where, null);
	}
}
