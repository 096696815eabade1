/*
 * Table description: name, version that introduced it, an optional virtual primary key, a label
 * and a drawable id.
 */
package com.fendavan.es.common.db.model;

import com.fendavan.es.common.db.IDBVersion;

public interface ITable {
	String getName();

	IDBVersion getAddedIn();

	/**
	 * is null by default
	 */
	IColumn getVirtualPrimaryKey();

	void setVirtualPrimaryKey(IColumn column);

	void setLabel(String label);

	String getLabel();

	void setDrawable(int drawId);

	int getDrawable();
}
