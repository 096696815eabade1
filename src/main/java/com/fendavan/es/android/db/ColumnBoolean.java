/*
 * Stores a boolean as an INTEGER column whose DEFAULT is '1' or '0' from defaultedTo. It reads the
 * value back through the inherited parseBollean and resolves a setX(boolean) setter and an isX()
 * getter on model classes.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.common.db.IDescriptionCustomizer;
import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnBoolean extends ComplexAndroidColumn {

	private static final String DB_TYPE = "INTEGER";
	
	public ColumnBoolean(String name) {
		super(name);
		// Only constructors that pass through this one install the Si/No customizer; the alias
		// constructors leave it unset. The static customizer is already set here because static
		// fields are initialized when the class loads.
		setColumnTypeAdapter(booleanAdapter);
	}
	
	public ColumnBoolean(String name, String aliasName4sync) {
		super(name, aliasName4sync);
	}
	
	private boolean defaultedTo = false;
	
	public ColumnBoolean(String name, boolean defaultedTo) {
		this(name);
		this.defaultedTo = defaultedTo;
	}
	
	public ColumnBoolean(String name, String aliasName4sync, boolean defaultedTo) {
		this(name, aliasName4sync);
		this.defaultedTo = defaultedTo;
	}


	@Override
	public String getCreationSql() {
		// For name active with defaultedTo true this gives [active] INTEGER DEFAULT '1', followed
		// by the inherited constraint.
		return new StringBuilder().append("[").append(getName()).append("] ").append(DB_TYPE)
					.append(" DEFAULT ").append("'").append((defaultedTo ? 1 : 0)).append("'")
					.append(getDefaultConstraint()).toString();
	}

	@Override
	public String getAddSql(ITable table) {
		return new StringBuilder().append("ALTER TABLE ").append(table.getName()).append(" ADD ").append(getName())
				.append(" ").append(DB_TYPE).append(" DEFAULT ").append("'").append((defaultedTo ? 1 : 0)).append("'")
				.append(getDefaultConstraint()).toString();
	}
	
	public boolean read(Cursor c) {
		return parseBollean(c.getString(c.getColumnIndexOrThrow(getName())));
	}

	@Override
	public void define(Object o) {
		throw new RuntimeException("Cannot be defined for the moment");
	}

	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = cls.getMethod(name, boolean.class);
		}
		return setter;
	}

	@Override
	public Method getGetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(getter == null) {
			String name = getName();
			// A name that already starts with is is used unchanged, so both isOpen and open look
			// up isOpen().
			if(!getName().startsWith("is"))
				name = "is" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			getter = cls.getMethod(name);
		}
		return getter;
	}
	
	private static IDescriptionCustomizer booleanAdapter = new IDescriptionCustomizer() {
		
		@Override
		public String customize(String description) {
			// A case-insensitive 1 or true gives Si; anything else, including null, gives No.
			return "1".equalsIgnoreCase(description) ?  "Si" : "true".equalsIgnoreCase(description) ? "Si" : "No";
		}
		
	};
	
}
