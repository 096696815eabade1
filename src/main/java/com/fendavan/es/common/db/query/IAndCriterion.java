/*
 * Tags a criterion the criteria container treats as an AND connector.
 */
package com.fendavan.es.common.db.query;

public interface IAndCriterion extends ICriterion {
	public String getSQL();
}
