/*
 * Defines a long-valued column stored as NUMERIC. It renders the CREATE and ALTER TABLE fragments
 * with an optional quoted DEFAULT clause, reads the value from a Cursor by column name, limits an
 * EditText to digits and finds the entity's long setter by reflection.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ColumnType;
import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnLong extends ComplexAndroidColumn
{
	private static final String DB_TYPE = "NUMERIC";

	private String defaultValue = null;
	
	public ColumnLong(String name,int defaultValue, ColumnType... columnTypes)
	{
		super(name,columnTypes);
		// Stored as text. The constructors without a default leave it null, so no DEFAULT clause
		// is added.
		this.defaultValue = ""+defaultValue;
	}

	public ColumnLong(String name, String aliasName4sync,int defaultValue, ColumnType... columnTypes)
	{
		super(name, aliasName4sync, columnTypes);
		this.defaultValue = ""+defaultValue;
	}

	public ColumnLong(String name, String aliasName4sync, ColumnType... columnTypes)
	{
		super(name, aliasName4sync, columnTypes);
	}

	public ColumnLong(String name, ColumnType... columnTypes)
	{
		super(name, columnTypes);
	}

	@Override
	public String getCreationSql()
	{
		return "[" + getName() + "] " + DB_TYPE+ getDefaultConstraint();
	}

	@Override
	public String getAddSql(ITable table)
	{
		return "ALTER TABLE " + table.getName() + " ADD " + getName() + " " + DB_TYPE + getDefaultConstraint();
	}

	@Override
	public String getDefaultConstraint()
	{
		// For default 5 this appends " DEFAULT '5'" after the parent's constraint.
		StringBuffer strb = new StringBuffer(super.getDefaultConstraint());
		
		if(defaultValue != null)
		{
			strb.append(" DEFAULT ");
			strb.append("'");
			strb.append(defaultValue);
			strb.append("'");
		}
		return strb.toString();
	}
	
	public long read(Cursor c)
	{
		return c.getLong(c.getColumnIndexOrThrow(getName()));
	}

	public void define(Object o)
	{
		if (o instanceof EditText)
		{
			EditText edit = (EditText) o;
			super.defineEditText(edit);
			// Digits only, with no sign or decimal point.
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public Method getSetter(Class<?> clazz) throws SecurityException, NoSuchMethodException
	{
		// The first lookup is cached in the inherited setter field, so later calls return it
		// whatever class is passed. A column named "amount" looks up setAmount(long).
		if(setter == null)
		{
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = clazz.getMethod(name, Long.TYPE);		
		}
		return setter;
	} 

}
