/*
 * Describes an INTEGER column that passes ColumnType flags to its parent. It can carry a text
 * default, which getDefaultConstraint adds to both the creation and ALTER TABLE ADD SQL. It reads
 * values with Cursor.getInt, sets an EditText to whole-number input, and binds to a setX(int)
 * setter.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ColumnType;
import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnInt extends ComplexAndroidColumn {

	private static final String DB_TYPE = "INTEGER";
	
	public ColumnInt(String name, ColumnType... types) {
		super(name, types);
	}
	
	public ColumnInt(String name, int defaultValue, ColumnType... types) {
		super(name, types);
		// For ColumnInt(count, 0) the stored default is the string 0, so the clause becomes
		// DEFAULT '0'.
		this.defaultValue = "" + defaultValue;
	}
	
	private String defaultValue = null;
	
	public ColumnInt(String name, String aliasName4sync, int defaultValue, ColumnType... types) {
		super(name,aliasName4sync, types);
		this.defaultValue = "" + defaultValue;
	}

	public ColumnInt(String name, String aliasName4sync, ColumnType... types) {
		super(name, aliasName4sync, types);
	}


	@Override
	public String getCreationSql() {
		return "[" + getName() + "] " + DB_TYPE + getDefaultConstraint();
	}

	@Override
	public String getAddSql(ITable table) {
		return "ALTER TABLE " + table.getName() + " ADD " + getName() + " " + DB_TYPE + getDefaultConstraint();
	}
	
	@Override
	public String getDefaultConstraint() {
		StringBuffer strb = new StringBuffer(super.getDefaultConstraint());
		if(defaultValue != null) {
			strb.append(" DEFAULT ");
			strb.append("'"); strb.append(defaultValue); strb.append("'");
		}
		return strb.toString();
	}
	
	public int read(Cursor c) {
		return c.getInt(c.getColumnIndexOrThrow(getName()));
	}
	
	/**
	 * Unlike the float and double versions, the default string is copied directly. The caller
	 * supplies new ColumnType flags, and the original's flags and alias are not copied.
	 */
	public ColumnInt getForeignColumn(String columnName, ColumnType... types) {
		ColumnInt copy = new ColumnInt(columnName, types);
		copy.defaultValue = defaultValue;
		return copy;
	}

	@Override
	public void define(Object o) {
		if(o instanceof EditText) {
			EditText editText = (EditText) o;
			super.defineEditText(editText);
			// TYPE_CLASS_NUMBER without the decimal flag limits input to whole numbers.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			// For column age this finds setAge(int); a model offering only setAge(Integer) would
			// not match.
			setter = cls.getMethod(name, int.class);
		}
		return setter;
	}

}
