/*
 * Pairs a table and a column and renders the qualified name; for example, table item and column
 * price give item.price.
 */
package com.fendavan.es.common.db.model;

public class TableColumn implements ITableColumn {

	private static final String STRING_POINT = ".";

	private IColumn column;
	private ITable table;

	public TableColumn(final ITable table, final IColumn column) {
		this.table = table;
		this.column = column;
	}

	@Override
	public ITable getTable() {
		return table;
	}

	@Override
	public IColumn getColumn() {
		return column;
	}

	@Override
	public String getPrefixedColumnName() {
		return table.getName() + STRING_POINT + column.getName();
	}

}
