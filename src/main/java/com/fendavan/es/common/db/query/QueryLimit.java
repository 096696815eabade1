/*
 * Holds a row count for a query limit, with STRING_LIMIT as the space-padded clause keyword.
 */
package com.fendavan.es.common.db.query;

public class QueryLimit {
	public static final String STRING_LIMIT = " LIMIT ";
	
	private int rowLimit;
	
	public QueryLimit(int rowLimit) {
		this.rowLimit = rowLimit;
	}
	public int getRowLimit() {
		return rowLimit;
	}
}
