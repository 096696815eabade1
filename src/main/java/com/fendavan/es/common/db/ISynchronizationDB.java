package com.fendavan.es.common.db;

import com.fendavan.es.common.synchronization.SynchronizationException;

public interface ISynchronizationDB {

	void close();

	/**
	 * exception shall contain database error code and message
	 * 
	 * @param sql
	 *            the statement to execute
	 * @throws SynchronizationException
	 */
	void exececute(String sql) throws SynchronizationException;

	String getDeleteAllSQL(String table);

	/**
	 * <p>
	 * The new table shall exist only for the user session, e.g the temp table is
	 * dropped when the application is completely closed.
	 * </p>
	 */
	String getSQL2CreateATempTableFromAnExisting(String newTable, String baseTable);

	String getDropSQL(String tableName);

	String getCopyAllSQL(String fromTable, String toTable);

	/**
	 * ITempDataBaseObject.cleanTempTable expects a transaction begun here. Finish it with commit
	 * or rollback.
	 */
	void beginTransaction();

	void commit();

	void rollback();
}
