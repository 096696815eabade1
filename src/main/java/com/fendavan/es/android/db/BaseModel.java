/*
 * Gives models a public, settable BaseAdapter reference and a shared empty-string constant.
 */
package com.fendavan.es.android.db;

public class BaseModel {
	
	public static final String EMPTY_STRING = "";
	
	public BaseModel(){}
	
	public BaseAdapter adapter;
	
	public BaseAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
}
