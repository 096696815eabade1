package com.fendavan.es.common.util;

/**
 * A key with its value, as kept by KeyValueList.
 */
public class KeyValue {

	private String key;
	private Object value;

	public KeyValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
