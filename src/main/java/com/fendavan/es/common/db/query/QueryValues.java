/*
 * Maps columns to values held as text. The typed put overloads turn booleans into "1" or "0",
 * numbers into their Java string form and dates into epoch milliseconds. The getters render the
 * keys, the values or one "?" per entry as comma-separated lists.
 */
package com.fendavan.es.common.db.query;

import com.fendavan.es.common.db.model.IColumn;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class QueryValues {
	
	private static final String EMPTY_STRING = "";
	private static final String STRING_QUESTION_MARK = "?";
	private static final String STRING_COMA = ",";
	
	private static final String BOOLEAN_FALSE = "0";
	private static final String BOOLEAN_TRUE = "1";
	
	/**
	 * As a Hashtable, a second put on the same column replaces its value, and a null column or
	 * null String value throws NullPointerException. Enumeration follows the hash table's order,
	 * not the order of the puts.
	 */
	private Hashtable<IColumn, String> values;
	public QueryValues() {
		this.values = new Hashtable<IColumn, String>();
	}
	public void put(IColumn field, boolean value) {
		this.put(field, value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
	}
	public void put(IColumn field, float value) {
		this.put(field, "" + value);
	}
	public void put(IColumn field, int value) {
		this.put(field, "" + value);
	}
	public void put(IColumn field, double value) {
		this.put(field, "" + value);
	}
	public void put(IColumn field, long value) {
		this.put(field, "" + value);
	}
	/**
	 * A null date is stored as the empty string, because the Hashtable accepts no null value.
	 */
	public void put(IColumn field, Date date) {
		if(date != null)
			this.put(field, "" + date.getTime());
		else
			this.put(field, EMPTY_STRING);
	}
	public void put(IColumn field, String value) {
		this.values.put(field, value);
	}
	public Hashtable<IColumn, String> getQueryValues() {
		return this.values;
	}
	public String getCommaSeparatedFields() {
		return this.getComaSeparated(this.values.keys(), this.values.size());
	}
	public String getComaSeparatedValues() {
		return this.getComaSeparated(this.values.elements(), this.values.size());
	}
	/**
	 * Builds one placeholder per entry: three entries give "?,?,?" and none gives "".
	 */
	public String getComaSeperatedQuestionMarks() {
		StringBuffer strb = new StringBuffer();
		int i = 0, s = this.values.size();
		while(i < s) {
			if(i+1 == s)
				strb.append(STRING_QUESTION_MARK);
			else
				strb.append(STRING_QUESTION_MARK).append(STRING_COMA);
			i++;
		}
		return strb.toString();
	}
	/**
	 * Columns are rendered with getName and other elements are cast to String. The counter adds a
	 * comma after every element except the size-th, so "a" and "b" give "a,b".
	 */
	private String getComaSeparated(Enumeration enm, int size) {
		StringBuffer strings = new StringBuffer();
		Object o;
		int i = 0;
		while(enm.hasMoreElements()) {
			o = enm.nextElement();
			if(o instanceof IColumn) {
				if(++i == size) 
					strings.append(((IColumn)o).getName());
				else
					strings.append(((IColumn)o).getName()).append(STRING_COMA);
			} else {
				if(++i == size) 
					strings.append((String)o);
				else
					strings.append((String)o).append(STRING_COMA);
			}
		}
		return strings.toString();
	}
	public int size() {
		return this.values.size();
	}
}
