/*
 * Callbacks that FieldSpecification fires before storing each new value; ComplexColumn implements
 * all of them as no-ops.
 */
package com.fendavan.es.common.db.model;

public interface OnFieldSpecificationChangeListener {
	void onMaxLengthChange(Object invoker, int maxLength);

	void onMaxLengthChange(int maxLength);

	void onMaxLineChange(int maxLine);

	void onDefaultValueForUIChange(String defaultValue);

	void onHintChange(int hint);

}
