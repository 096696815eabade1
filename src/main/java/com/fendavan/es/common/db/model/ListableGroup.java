/*
 * A described group of ListableObject rows tied to the IListable that produced them. Rows passed
 * to add point back to this group.
 */
package com.fendavan.es.common.db.model;

import java.util.ArrayList;
import java.util.Iterator;

public class ListableGroup {
	private IListable adapter;
	private String description = "";
	private ArrayList<ListableObject> content;

	public ListableGroup(final IListable adapter, final String description) {
		this.adapter = adapter;
		this.description = description;
		this.content = new ArrayList<ListableObject>();
	}

	public IListable getAdapter() {
		return adapter;
	}

	public String getDescription() {
		return description;
	}

	public void add(final ArrayList<ListableObject> content) {
		// Replaces the current list rather than appending to it, keeps the caller's own list
		// object, and sets each row's container to this group.
		this.content = content;
		Iterator<ListableObject> it = content.iterator();
		while (it.hasNext()) {
			ListableObject listableObject = it.next();
			listableObject.setContainer(this);
		}
	}

	public ArrayList<ListableObject> getContent() {
		return content;
	}

	public void remove(final ListableObject object) {
		content.remove(object);
	}
}
