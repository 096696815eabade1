/*
 * Maps a java.util.Date to a NUMERIC column holding the value Cursor.getLong returns, which read
 * wraps in a new Date as epoch milliseconds. Setters must take a Date, and define always throws.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;
import java.util.Date;

public class ColumnDate extends ComplexAndroidColumn {
	
	private static final String DB_TYPE = "NUMERIC";
	
	public ColumnDate(String name) {
		super(name);
	}
	
	public ColumnDate(String name, String aliasName4sync) {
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
	
	public Date read(Cursor c) {
		// A column absent from the cursor makes getColumnIndexOrThrow throw
		// IllegalArgumentException.
		return new Date(c.getLong(c.getColumnIndexOrThrow(getName())));
	}

	@Override
	public void define(Object o) {
		throw new RuntimeException("Cannot be defined for the moment");
	}

	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			// For column created the lookup is setCreated(Date), and the result is cached after
			// the first call.
			setter = cls.getMethod(name, Date.class);
		}
		return setter;
	}
}
