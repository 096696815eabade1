/*
 * Callback pair exposed through IDataBaseUpdate.getProcessor; each step may throw.
 */
package com.fendavan.es.common.db;

public interface IDBUpdateProcessor {

	boolean preProcess() throws Exception;

	boolean postProcess() throws Exception;
}
