/*
 * Wraps one row as a JSONObject together with the adapter it belongs to. Each typed get overload
 * reads the field named after the column and converts it. When the field is missing or cannot be
 * parsed, it returns a fixed default: an empty string, false, null for dates, or zero for numbers.
 */
package com.fendavan.es.android.db;

import com.fendavan.es.common.db.model.ComplexColumn;
import com.fendavan.es.common.db.model.IColumn;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoModelObject {

	private JSONObject content;
	private NoModelAdapter adapter;

	public NoModelObject(NoModelAdapter adapter, JSONObject content) {
		this.adapter = adapter;
		this.content = content;
	}
	
	public String getFieldContentAsString(String fieldName) {
		String s = "";
		try {
			s = content.getString(fieldName);
		} catch (JSONException jsone) {
		}
		return s;
	}

	public String get(ColumnBlob c) {
		String s = "";
		try {
			s = content.getString(c.getName());
		} catch (JSONException jsone) {
		}
		return s;
	}

	public String get(ColumnString c) {
		String s = "";
		try {
			s = content.getString(c.getName());
		} catch (JSONException jsone) {
		}
		return s;
	}

	public String get(ColumnText c) {
		String s = "";
		try {
			s = content.getString(c.getName());
		} catch (JSONException jsone) {
		}
		return s;
	}

	/**
	 * True only when the field's text, trimmed, is "1", which matches the int that readContent
	 * stores for boolean columns; "true" or "0" give false.
	 */
	public boolean get(ColumnBoolean c) {
		boolean result = false;
		String boolCtx;
		try {
			boolCtx = content.getString(c.getName());
			if (boolCtx != null && boolCtx.trim().equalsIgnoreCase("1"))
				result = true;
		} catch (JSONException jsone) {
		}
		return result;
	}

	/**
	 * The field holds epoch milliseconds; a missing or non-numeric field leaves the result null.
	 */
	public Date get(ColumnDate c) {
		Date d = null;
		try {
			d = new Date(content.getLong(c.getName()));
		} catch (JSONException jsone) {
		}
		return d;
	}

	public float get(ColumnFloat c) {
		float result = 0F;
		try {
			// Parses the field's text, so "2.5" gives 2.5 and "abc" gives 0.
			result = new Float(content.getString(c.getName()));
		} catch (JSONException | NumberFormatException jsone) {
		}
		return result;
	}

	public double get(ColumnDouble d) {
		double result = 0D;
		try {
			result = new Double(content.getString(d.getName()));
		} catch (JSONException | NumberFormatException jsone) {
		}
		return result;
	}

	public int get(ColumnInt c) {
		int result = 0;
		try {
			result = new Integer(content.getString(c.getName()));
		} catch (JSONException | NumberFormatException jsone) {
		}
		return result;
	}

	public long get(ColumnLong c) {
		long result = 0L;
		try {
			result = new Long(content.getString(c.getName()));
		} catch (JSONException | NumberFormatException jsone) {
		}
		return result;
	}

	/**
	 * The adapter reads keys and column values through this overload, so a missing key comes back
	 * as an empty string.
	 */
	public String get(ComplexColumn c) {
		String result = "";
		try {
			result = content.getString(c.getName());
		} catch (JSONException | NumberFormatException jsone) {
		}
		return result;
	}

	public String get(IColumn c) {
		String result = "";
		try {
			result = content.getString(c.getName());
		} catch (JSONException | NumberFormatException jsone) {
		}
		return result;
	}

	public NoModelAdapter getAdapter() {
		return adapter;
	}

}
