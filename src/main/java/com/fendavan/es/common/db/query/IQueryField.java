/*
 * A selected field's name, its alias and whether an alias is set.
 */
package com.fendavan.es.common.db.query;

public interface IQueryField {
	public String getFieldName();
	public String getFieldAlias();
	public boolean hasAnAlias();
}
