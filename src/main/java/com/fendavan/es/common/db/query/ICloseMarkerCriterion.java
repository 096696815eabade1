/*
 * Tags a criterion the criteria container treats as a closing parenthesis.
 */
package com.fendavan.es.common.db.query;

public interface ICloseMarkerCriterion extends ICriterion {
	public String getSQL();
}
