/*
 * Stores UI-facing limits for a field, where -1 (or null for the default value) means unset. Each
 * setter first notifies the listener given at construction, then stores the value and returns this
 * for chaining. A listener that reads the getters during a callback therefore still sees the
 * previous value.
 */
package com.fendavan.es.common.db.model;

public class FieldSpecification {

	private OnFieldSpecificationChangeListener listener;

	private int maxLength = -1;
	private int maxLine = -1;
	private String defaultValueForUI = null;
	private int hint = -1;

	protected FieldSpecification(OnFieldSpecificationChangeListener listener) {
		// The constructor is protected, and ComplexColumn creates the object with itself as the
		// listener. A null listener would fail on the first setter call.
		this.listener = listener;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public String getDefaultValueForUI() {
		return defaultValueForUI;
	}

	public int getHint() {
		return hint;
	}

	public FieldSpecification setMaxLengthChange(final Object invoker,
			final int maxLength) {
		listener.onMaxLengthChange(invoker, maxLength);
		this.maxLength = maxLength;
		return this;
	}

	public FieldSpecification setMaxLength(final int maxLength) {
		listener.onMaxLengthChange(maxLength);
		this.maxLength = maxLength;
		return this;
	}

	public FieldSpecification setMaxLine(final int maxLine) {
		listener.onMaxLineChange(maxLine);
		this.maxLine = maxLine;
		return this;
	}

	public FieldSpecification setDefaultValueForUI(final String defaultValueForUI) {
		listener.onDefaultValueForUIChange(defaultValueForUI);
		this.defaultValueForUI = defaultValueForUI;
		return this;
	}

	public FieldSpecification setHint(final int hint) {
		listener.onHintChange(hint);
		this.hint = hint;
		return this;
	}

}
