/*
 * Mutable ITable implementation: name, version, virtual key, label and drawable are plain fields,
 * each with a setter.
 */
package com.fendavan.es.common.db.model;

import com.fendavan.es.common.db.IDBVersion;

public class Table implements ITable {
	private String tableName;
	/**
	 * Null means the table belongs to the initial schema. CreateTableHelper then emits its CREATE
	 * TABLE directly instead of as an update, and Column.setAddedIn accepts any column version.
	 */
	private IDBVersion addedIn = null;
	private IColumn virtualPrimaryKey = null;

	private String label = null;
	/**
	 * Stays -1 until a drawable id is set.
	 */
	private int drawable = -1;

	public Table() {
		this.tableName = null;
	}

	public Table(final String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getName() {
		return tableName;
	}

	public void setName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public IDBVersion getAddedIn() {
		return addedIn;
	}

	public void setAddedIn(IDBVersion addedIn) {
		this.addedIn = addedIn;
	}

	@Override
	public IColumn getVirtualPrimaryKey() {
		return virtualPrimaryKey;
	}

	@Override
	public void setVirtualPrimaryKey(IColumn virtualPrimaryKey) {
		this.virtualPrimaryKey = virtualPrimaryKey;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getDrawable() {
		return drawable;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}
}
