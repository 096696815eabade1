/*
 * Behaves exactly as ColumnDate, passing the name and optional sync alias straight through.
 */
package com.fendavan.es.android.db;

public class ColumnDateTime extends ColumnDate {

	public ColumnDateTime(String name) {
		super(name);
	}
	
	public ColumnDateTime(String name, String aliasName4sync) {
		super(name, aliasName4sync);
	}
	
}
