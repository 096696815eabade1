/*
 * Backs an Android list view with an in-memory list of items. Count, item and id all come from
 * that list. A layout from the subclass is inflated only when no recycled view is given, and the
 * subclass fills the view for each non-null item.
 */
package com.fendavan.es.android.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseListAdapter extends BaseAdapter {
	
	private ArrayList<Object> content;
	
	private Context context;
	
	
	public BaseListAdapter(Context context) {		
		this.context = context;
		content = new ArrayList<Object>();	
	}

	public int getCount() {		
		return content.size();
	}

	public Object getItem(int idx) {		
		return content.get(idx);
	}

	public long getItemId(int idx) {		
		// The id is just the position, so ids are not stable across clear().
		return idx;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if(v == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			v = vi.inflate(getListLayoutId(), null);
		}
		Object o = content.get(position);
		// A null item leaves a recycled view showing its previous content.
		if(o != null) {
			reactOnGetView(o,v);
		}
		return v;
	}
	
	public abstract int getListLayoutId();
	public abstract void reactOnGetView(Object item,View v);
	
	public void add(Object o) {
		content.add(o);
	}
	
	public void clear() {
		content.clear();
	}
	
	public Iterator<Object> getContentIterator() {
		return content.iterator();
	}

}
