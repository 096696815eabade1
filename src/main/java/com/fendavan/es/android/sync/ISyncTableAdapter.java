package com.fendavan.es.android.sync;

/**
 * Applies the inserts or updates for one SyncTable during synchronization.
 */
public interface ISyncTableAdapter {
	
	/**
	 * This method is invoke when a table must me update/insert in the
	 * synchronization process. The parameter provides the needed info
	 * to apply the modifications
	 * @param synTable
	 */
	public void insertOrUpdate(SyncTable synTable);

}
