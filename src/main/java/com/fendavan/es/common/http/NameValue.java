package com.fendavan.es.common.http;

/**
 * A request parameter or header: its name and its value.
 */
public class NameValue {

	private String name;
	private String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
