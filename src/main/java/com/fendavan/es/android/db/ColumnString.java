/*
 * Defines a VARCHAR column whose maximum length is fixed at construction. The length goes into the
 * field specification, appears in the CREATE and ALTER TABLE fragments and limits a text EditText,
 * and attempts to change it from any other invoker throw. It also reads the value from a Cursor,
 * builds a column of the same length under another name and finds the entity's String setter.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ColumnType;
import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnString extends ComplexAndroidColumn
{
	private static final String DB_TYPE = "VARCHAR";
	
	public ColumnString(String name, int maxSize, ColumnType... columnTypes)
	{
		super(name,columnTypes);
		// This instance is passed as the invoker, and onMaxLengthChange(Object, int) below rejects
		// any other.
		getFieldSpecification().setMaxLengthChange(this, checkSize(maxSize));
	}

	public ColumnString(String name, String aliasName4sync, int maxSize, ColumnType... columnTypes)
	{
		super(name, aliasName4sync, columnTypes);
		getFieldSpecification().setMaxLengthChange(this, checkSize(maxSize));
	}

	@Override
	public String getCreationSql()
	{
		// For name "code" and max length 20 this yields "[code] VARCHAR(20)" followed by the
		// default constraint.
		return "[" + getName() + "] " + DB_TYPE + "(" + getFieldSpecification().getMaxLength() + ")" + getDefaultConstraint();
	}

	@Override
	public String getAddSql(ITable table)
	{
		return "ALTER TABLE " + table.getName() + " ADD " + getName() + " " + DB_TYPE + "(" + getFieldSpecification().getMaxLength() + ")" + getDefaultConstraint();
	}
	
	public String read(Cursor c)
	{
		return c.getString(c.getColumnIndexOrThrow(getName()));
	}

	public ColumnString getForeignColumn(String parentFieldName, ColumnType... columnTypes)
	{
		// Built with no alias and no default, so only the max length is carried over.
		ColumnString copy = new ColumnString(parentFieldName,getFieldSpecification().getMaxLength(), columnTypes);
		return copy;
	}

	public void define(Object o)
	{
		if (o instanceof EditText)
		{
			EditText edit = (EditText) o;
			super.defineEditText(edit);
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

	public void onMaxLengthChange(int maxLength)
	{
		throw new RuntimeException("The max length mus be specified using class's contructor!");
	}

	public void onMaxLengthChange(Object invoker, int maxLength)
	{
		if (invoker instanceof ColumnString && invoker == this)
		{
		} else
		{
			throw new RuntimeException("The max length can be defined only by the instance itself!");
		}
	}
	
	@Override
	public Method getSetter(Class<?> clazz) throws SecurityException, NoSuchMethodException
	{
		if(setter == null)
		{
			String name = "set" + getName().substring(0, 1).toUpperCase() + getName().substring(1);
			setter = clazz.getMethod(name, String.class);
		}
		return setter;
	} 
}
