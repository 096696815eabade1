/*
 * Binds a column to its table for table-qualified naming.
 */
package com.fendavan.es.common.db.model;

public interface ITableColumn {
	ITable getTable();

	IColumn getColumn();

	String getPrefixedColumnName();
}
