/*
 * Tags a criterion the criteria container treats as an opening parenthesis.
 */
package com.fendavan.es.common.db.query;

public interface IOpenMarkerCriterion extends ICriterion {
	public String getSQL();
}
