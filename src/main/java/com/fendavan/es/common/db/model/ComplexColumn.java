/*
 * Base for columns that supply their own creation SQL and add SQL, and that find bean getters by
 * reflection. Each instance creates its FieldSpecification with itself as the listener, and every
 * change callback here has an empty body.
 */
package com.fendavan.es.common.db.model;

import java.lang.reflect.Method;

public abstract class ComplexColumn extends Column implements
		OnFieldSpecificationChangeListener {

	protected Method getter = null;
	protected Method setter = null;

	public ComplexColumn(final String columnName,
			final String aliasName4sync,
			final ColumnType... types) {
		super(columnName, aliasName4sync);
		setFieldSpecification(new FieldSpecification(this));
		readTypes(types);
	}

	public ComplexColumn(final String columnName, final ColumnType... types) {
		super(columnName);
		setFieldSpecification(new FieldSpecification(this));
		readTypes(types);
	}

	protected boolean parseBollean(final String str) {
		// Only "1" is true, once surrounding spaces are trimmed; null, "true" and "0" are all
		// false.
		return (str != null) && (str.trim().equalsIgnoreCase("1"));
	}

	public abstract void define(final Object target);

	/**
	 * 
	 * @return sql to create a this units
	 */
	public abstract String getCreationSql();

	/**
	 * 
	 * @return sql to add this units
	 */
	public abstract String getAddSql(final ITable table);

	@Override
	public void onMaxLengthChange(final Object invoker, final int maxLength) {
	}

	@Override
	public void onMaxLengthChange(final int maxLength) {
	}

	@Override
	public void onMaxLineChange(final int maxLine) {
	}

	@Override
	public void onDefaultValueForUIChange(final String defaultValue) {
	}

	@Override
	public void onHintChange(final int hint) {
	}

	public Method getSetter(final Class<?> clazz) throws SecurityException,
			NoSuchMethodException {
		throw new RuntimeException("To be implemented");
	}

	public Method getGetter(final Class<?> clazz) throws SecurityException,
			NoSuchMethodException {
		if (getter == null) {
			// Derives the getter name by upper-casing the first letter, so column "price" gives
			// getPrice. The Method is looked up once and then reused on later calls.
			String name = "get" + getName().substring(0, 1).toUpperCase()
					+ getName().substring(1);
			getter = clazz.getMethod(name);
		}
		return getter;
	}

}
