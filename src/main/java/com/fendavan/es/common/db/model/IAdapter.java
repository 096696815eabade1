/*
 * Pairs a table description with its column array.
 */
package com.fendavan.es.common.db.model;

public interface IAdapter {
	IColumn[] getColumns();

	ITable getTable();
}
