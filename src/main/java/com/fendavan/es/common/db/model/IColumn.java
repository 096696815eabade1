/*
 * Read-only view of a column used by CreateTableHelper: naming, version, constraint flags and
 * text, UI specification and the two customizer conversions.
 */
package com.fendavan.es.common.db.model;

import com.fendavan.es.common.db.IDBVersion;

public interface IColumn {

	String getName();

	IDBVersion getAddedIn();

	String getAliasName4sync();

	boolean hasLabel();

	String getLabel();

	boolean isNotNull();

	boolean isUnique();

	boolean isPrimaryKey();

	boolean isAutoIncrement();

	String getDefaultConstraint();

	FieldSpecification getFieldSpecification();

	boolean hasColumnTypeAdapter();

	boolean hasCustomAdapter();

	String convertBaseOnCustomAdapter(final String content);

	String convertBaseOnColumnTypeAdapter(final String content);
}
