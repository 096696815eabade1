/*
 * One displayable row: an id, two description lines, an arbitrary adapter object and a
 * back-reference to the ListableGroup holding it.
 */
package com.fendavan.es.common.db.model;

public class ListableObject {
	private Object adapter;
	private String id = "";
	private String description1 = "";
	private String description2 = "";

	private ListableGroup container;

	public ListableObject(final Object adapter, final String id,
			final String description1, final String description2) {
		this.id = id;
		this.description1 = description1;
		this.description2 = description2;
		this.adapter = adapter;
	}

	public String getId() {
		return id;
	}

	public String getDescription1() {
		return description1;
	}

	public String getDescription2() {
		return description2;
	}

	public Object getAdapter() {
		return adapter;
	}

	public ListableGroup getContainer() {
		return container;
	}

	/**
	 * Set by ListableGroup.add; a row never passed to a group keeps a null container.
	 */
	public void setContainer(final ListableGroup container) {
		this.container = container;
	}
}
