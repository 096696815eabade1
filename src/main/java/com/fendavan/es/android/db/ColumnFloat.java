/*
 * Describes a FLOAT column with an optional text default, which getDefaultConstraint adds to both
 * the creation fragment and the ALTER TABLE ADD statement. Values are read with Cursor.getFloat,
 * an EditText is set to decimal input, and model setters must take a float.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnFloat extends ComplexAndroidColumn {

	private static final String DB_TYPE = "FLOAT";
	
	public ColumnFloat(String name) {
		super(name);
	}
	
	public ColumnFloat(String name, float defaultValue) {
		super(name);
		this.defaultValue = "" + defaultValue;
	}
	
	/**
	 * Null unless a constructor supplies a default; null means no DEFAULT clause is written.
	 */
	private String defaultValue = null;
	
	public ColumnFloat(String name, String alias, float defaultValue) {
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
	
	public Float read(Cursor c) {
		return c.getFloat(c.getColumnIndexOrThrow(getName()));
	}
	
	@Override
	public String getDefaultConstraint() {
		// For ColumnFloat(weight, 0.5f) this yields the inherited constraint plus DEFAULT '0.5'.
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
			// Only EditText targets are configured; any other object is ignored.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = cls.getMethod(name, float.class);
		}
		return setter;
	}
	
	public ColumnFloat getForeignColumn(String columnName) {
		// The default string goes back through Float.parseFloat into a column named columnName;
		// the alias is dropped.
		return (defaultValue== null ? new ColumnFloat(columnName) : new ColumnFloat(columnName, Float.parseFloat(defaultValue)));
	}
}
