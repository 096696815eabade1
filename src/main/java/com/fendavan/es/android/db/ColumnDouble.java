/*
 * Describes a REAL column with an optional default kept as text, which getDefaultConstraint adds
 * to both the creation fragment and the ALTER TABLE ADD statement. It reads values with
 * Cursor.getDouble, sets an EditText to decimal input, and binds to a setX(double) setter.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnDouble extends ComplexAndroidColumn {

	private static final String DB_TYPE = "REAL";
	
	public ColumnDouble(String name) {
		super(name);
	}
	
	public ColumnDouble(String name, double defaultValue) {
		super(name);
		this.defaultValue = "" + defaultValue;
	}
	
	/**
	 * Null means no DEFAULT clause is written; this initializer runs before each constructor body,
	 * so the assignment made there is kept.
	 */
	private String defaultValue = null;
	
	public ColumnDouble(String name, String alias, double defaultValue) {
		super(name, alias);
		this.defaultValue = "" + defaultValue;
	}
	
	@Override
	public String getCreationSql() {
		return "[" + getName() + "] " + DB_TYPE + getDefaultConstraint();
	}

	@Override
	public String getAddSql(ITable table) {
		return "ALTER TABLE " + table.getName() + " ADD " + getName() + " " + DB_TYPE + getDefaultConstraint();
	}
	
	public Double read(Cursor c) {
		return c.getDouble(c.getColumnIndexOrThrow(getName()));
	}
	
	@Override
	public String getDefaultConstraint() {
		// Appends to the inherited constraint: ColumnDouble(price, 1.5) ends in DEFAULT '1.5', and
		// a default of 2 is written as 2.0.
		StringBuffer strb = new StringBuffer(super.getDefaultConstraint());
		if(defaultValue != null) {
			strb.append(" DEFAULT ");
			strb.append("'"); strb.append(defaultValue); strb.append("'");
		}
		return strb.toString();
	}
	
	@Override
	public void define(Object o) {
		if(o instanceof EditText) {
			EditText editText = (EditText) o;
			super.defineEditText(editText);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = cls.getMethod(name, double.class);
		}
		return setter;
	}
	
	public ColumnDouble getForeignColumn(String columnName) {
		// Carries the default over to a column with another name; the sync alias is not copied.
		return (defaultValue== null ? new ColumnDouble(columnName) : new ColumnDouble(columnName, Double.parseDouble(defaultValue)));
	}
	
}
