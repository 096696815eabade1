/*
 * Supplies an open SQLiteDatabase and may throw SQLException on failure.
 */
package com.fendavan.es.android.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public interface IDBOpener
{
	public SQLiteDatabase openDataBase() throws SQLException;
}
