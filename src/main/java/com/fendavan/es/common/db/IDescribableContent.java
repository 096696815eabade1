/*
 * Pairs a target object with the IDescribableAdapter describing it.
 */
package com.fendavan.es.common.db;

public interface IDescribableContent {

	Object getTarget();

	IDescribableAdapter getAdapter();
}
