/*
 * Abstract model adapter that only passes its database opener to BaseModelAdapter.
 */
package com.fendavan.es.android.db;

public abstract class ModelAdapter extends BaseModelAdapter
{

	public ModelAdapter(IDBOpener adapter)
	{
		super(adapter);
	}
}
