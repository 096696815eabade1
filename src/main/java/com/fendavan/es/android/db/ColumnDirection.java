/*
 * A String column whose setter lookup always asks for a String parameter; the first class passed
 * fixes the cached setter.
 */
package com.fendavan.es.android.db;

import java.lang.reflect.Method;

public class ColumnDirection extends ColumnString {

	public ColumnDirection(String name, int lengthInBytes) {
		super(name, lengthInBytes);
	}
	
	@Override
	public Method getSetter(Class<?> cls) throws SecurityException, NoSuchMethodException {
		if(setter == null) {
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = cls.getMethod(name, String.class);
		}
		return setter;
	}
}
