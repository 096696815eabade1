/*
 * One element of a condition list, rendered to SQL text by getSQL.
 */
package com.fendavan.es.common.db.query;

public interface ICriterion {
	public String getSQL();
}
