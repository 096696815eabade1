package com.fendavan.es.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The cursor of a query together with the database it was read from; the result owns both.
 */
public class QueryResult {

	private Cursor cursor;
	private SQLiteDatabase database;

	public QueryResult(Cursor cursor, SQLiteDatabase database) {
		this.cursor = cursor;
		this.database = database;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Closes the cursor and then the database it came from.
	 */
	public void closeResources() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
