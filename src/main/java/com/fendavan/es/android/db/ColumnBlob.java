/*
 * Describes a BLOB column. It builds the creation fragment with the name in square brackets and an
 * ALTER TABLE ADD statement, reads the value through Cursor.getString, and binds to a String
 * setter; define always throws.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnBlob extends ComplexAndroidColumn {

	private static final String DB_TYPE = "BLOB";
	
	public ColumnBlob(String name) {
		super(name);
	}
	
	public ColumnBlob(String name, String aliasName4sync) {
		super(name, aliasName4sync);
	}

	@Override
	public String getCreationSql() {
		return "[" + getName() + "] " + DB_TYPE + getDefaultConstraint();
	}

	@Override
	public String getAddSql(ITable table) {
		return "ALTER TABLE " + table.getName() + " ADD " + getName() + " " + DB_TYPE + getDefaultConstraint();
	}
	
	public String read(Cursor c) {
		return c.getString(c.getColumnIndexOrThrow(getName()));
	}

	@Override
	public void define(Object o) {
		throw new RuntimeException("Cannot be defined for the moment");
	}

	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			// For a column named photo the setter sought is setPhoto(String); the first method
			// found is cached and returned for any later class.
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = cls.getMethod(name, String.class);
		}
		return setter;
	}

	
}
