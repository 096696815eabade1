/*
 * Tags a criterion the criteria container treats as an OR connector.
 */
package com.fendavan.es.common.db.query;

public interface IOrCriterion extends ICriterion {
	public String getSQL();
}
