/*
 * One schema upgrade: version, data-impact flag, SQL statements, processor that may be null.
 */
package com.fendavan.es.common.db;

public interface IDataBaseUpdate {
	boolean withDataImpact();

	IDBVersion getVersion();

	String[] getSQLForUpdate();

	IDBUpdateProcessor getProcessor();
}
