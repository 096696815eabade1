/*
 * Defines a TEXT column whose SQL fragments carry no length. The max length given at construction
 * is still kept in the field specification, where defineEditText turns it into an input limit, and
 * changes from any other invoker throw. It reads the value from a Cursor, finds the String setter
 * by reflection and chooses single- or multi-line editing.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ITable;

import java.lang.reflect.Method;

public class ColumnText extends ComplexAndroidColumn
{
	private static final String DB_TYPE = "TEXT";
	
	public ColumnText(String name, int maxSize)
	{
		super(name);
		getFieldSpecification().setMaxLengthChange(this, checkSize(maxSize));
	}

	public ColumnText(String name, String aliasName4sync, int maxSize)
	{
		super(name, aliasName4sync);
		getFieldSpecification().setMaxLengthChange(this, checkSize(maxSize));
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

	public String read(Cursor c)
	{
		return c.getString(c.getColumnIndexOrThrow(getName()));
	}

	
	public void define(Object o)
	{
		if (o instanceof EditText)
		{
			EditText edit = (EditText) o;
			super.defineEditText(edit);
			// A max line count of -1 means unset and gives a single-line field, while any other
			// value allows several lines.
			if(getFieldSpecification().getMaxLine() > -1)
			{
				edit.setSingleLine(false);
			}else
			{
				edit.setSingleLine(true);
			}
		}
	}

	public void onMaxLengthChange(int maxLength)
	{
		// Always throws, so the length can only be given through the constructors.
		throw new RuntimeException("The max length mus be specified using class's contructor!");
	}

	public void onMaxLengthChange(Object invoker, int maxLength)
	{
		if(invoker instanceof ColumnText && invoker == this)
		{
		}else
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
