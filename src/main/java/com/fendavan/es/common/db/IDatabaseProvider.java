/*
 * Single-method source of an ISynchronizationDB instance.
 */
package com.fendavan.es.common.db;

public interface IDatabaseProvider {

	ISynchronizationDB getOpenedDB();

}
