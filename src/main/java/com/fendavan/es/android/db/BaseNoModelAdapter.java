/*
 * Adds nothing to BaseComplexAdapter beyond passing the IDBOpener to its constructor.
 */
package com.fendavan.es.android.db;

public abstract class BaseNoModelAdapter extends BaseComplexAdapter {

	public BaseNoModelAdapter(IDBOpener adapter) {
		super(adapter);
	}
	
}
