package com.fendavan.es.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendavan.es.common.communication.UploadElement;
import com.fendavan.es.common.db.model.IColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns table rows into JSON arrays, one object per row, keyed by column.
 */
public abstract class BaseDataExtractor {

	private static final String EMPTY_STRING = "";
	
	/**
	 * Extracts data from a {@link SQLiteDatabase} and return it in JSON format.
	 * 
	 * @param element represents the data of the table that will be extracted.
	 * @param db contains the tables to be uploaded.
	 * @param condition used for filtering the information needed.
	 * 
	 * @return the data extracted.
	 * 
	 * @throws JSONException if an error occurs formatting the data.
	 */
	protected JSONArray extractData(UploadElement element,
			SQLiteDatabase db, String condition) throws JSONException {
		return extractData(element.getTableName(), element.getTableColumns(), db, condition);
	}
	
	/**
	 * Extracts data from a {@link SQLiteDatabase} and return it in JSON format.
	 * 
	 * @param tableName the name of the table to be used.
	 * @param headers the name of the columns.
	 * @param db contains the tables to be uploaded.
	 * @param condition used for filtering the information needed.
	 * 
	 * @return the data extracted.
	 * 
	 * @throws JSONException if an error occurs formatting the data.
	 */
	protected JSONArray extractData(String tableName,
			IColumn headers[], SQLiteDatabase db, String condition) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		// No columns gives an empty array without touching the database.
		if (headers == null || headers.length == 0)
			return jsonArray;

		// Columns are queried in headers order, so cursor index j matches headers[j].
		Cursor cursor = db.query(tableName, BaseAdapter.getColumnNamesAsString(headers),
				condition, null, null, null, null);
	
	
		int rowCount = cursor.getCount();
		int headerCount = headers.length;
		// One JSON object per row
		for (int i = 0; i < rowCount; i++) {
			cursor.moveToNext();
			JSONObject jObject = new JSONObject();
			String s;
			for (int j = 0; j < headerCount; j++) {
				// SQL NULL becomes an empty string, so every key is present in each object.
				if (cursor.getString(j) == null) {
					s = EMPTY_STRING;
				} else {
					s = cursor.getString(j);
				}
				// accumulate turns a repeated alias into a JSONArray of values under one key.
				jObject.accumulate(headers[j].getAliasName4sync(), escape(s));
			}
			jsonArray.put(jObject);
		}
			
		cursor.close();
		return jsonArray;
	}

	/**
	 * Same as above but keyed by raw column names instead of sync aliases.
	 */
	@Deprecated
	protected JSONArray extractData(String tableName,
			String headers[], SQLiteDatabase db, String condition) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		if (headers == null || headers.length == 0)
			return jsonArray;
		
		Cursor cursor = db.query(tableName, headers, condition, null, null, null, null);
	
		int rowCount = cursor.getCount();
		int headerCount = headers.length;
		// One JSON object per row
		for (int i = 0; i < rowCount; i++) {
			cursor.moveToNext();
			JSONObject jObject = new JSONObject();
			String s;
			for (int j = 0; j < headerCount; j++) {
				if (cursor.getString(j) == null) {
					s = EMPTY_STRING;
				} else {
					s = cursor.getString(j);
				}
				jObject.accumulate(headers[j], escape(s));
			}
			jsonArray.put(jObject);
		}
			
		cursor.close();
	
		return jsonArray;
	}
	
	/**
	 * Order matters: quotes are doubled before double quotes become two single quotes. Otherwise
	 * those would be doubled again. Example: a'b"c[1] becomes a''b''c(1).
	 */
	private String escape(String s) {
		s = escapeQuote(s);
		s = escapeInvertedCommas(s);
		s = escapeLeftSqBracket(s);
		s = escapeRightSqBracket(s);
		return s;
	}
	
	private String escapeQuote(String s) {
		return s.replaceAll("'", "''");
	}
	private String escapeInvertedCommas(String s) {
		return s.replaceAll(String.valueOf( (char) 34 ), "''");
	}
	private String escapeLeftSqBracket(String s) {
		return s.replaceAll("\\[", "(");
	}
	private String escapeRightSqBracket(String s) {
		return s.replaceAll("\\]", ")");
	}
	
}
