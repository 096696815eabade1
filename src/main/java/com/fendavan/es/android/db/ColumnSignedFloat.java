/*
 * A float column whose EditText also accepts a decimal point and a minus sign, beyond plain digit
 * entry. Storage and defaults come from ColumnFloat.
 */
package com.fendavan.es.android.db;

import android.text.InputType;
import android.widget.EditText;

public class ColumnSignedFloat extends ColumnFloat
{
	public ColumnSignedFloat(String name)
	{
		super(name);
	}

	public ColumnSignedFloat(String name, float defaultValue)
	{
		super(name, defaultValue);
	}

	public ColumnSignedFloat(String name, String aliasName4sync, float defaultValue)
	{
		super(name, aliasName4sync, defaultValue);
	}

	@Override
	public void define(Object o)
	{
		if (o instanceof EditText)
		{
			EditText edit = (EditText) o;
			super.defineEditText(edit);
			// The flags are OR'd, so one input type allows digits, decimals and negatives.
			edit.setInputType(
					InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_FLAG_DECIMAL |
					InputType.TYPE_NUMBER_FLAG_SIGNED
					);
		}
	}

}
