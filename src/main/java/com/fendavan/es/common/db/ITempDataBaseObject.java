package com.fendavan.es.common.db;

/**
 * The main difference with {@link IDataBaseObject} is that: this interface
 * forces her implementer to create, apply basic data, and delete a duplicate
 * (usually a temp table) table from a the main table (synch table).
 */
public interface ITempDataBaseObject extends IDataBaseObject {
	/**
	 * Put the content of temp table to the main table.
	 */
	void pushContentToOriginTable();

	/*
	 * presupose1, that ISyncDB has beginTransaction
	 */
	void cleanTempTable();
}
