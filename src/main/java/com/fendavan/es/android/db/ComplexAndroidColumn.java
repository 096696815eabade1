/*
 * Base for Android columns that copies a column's field specification onto an EditText: default
 * text, hint, fixed line count and a length limit, each applied only when set.
 */
package com.fendavan.es.android.db;

import android.text.InputFilter;
import android.widget.EditText;

import com.fendavan.es.common.db.model.ColumnType;
import com.fendavan.es.common.db.model.ComplexColumn;
import com.fendavan.es.common.db.model.FieldSpecification;

public abstract class ComplexAndroidColumn extends ComplexColumn
{
	public ComplexAndroidColumn(String name)
	{
		super(name);
	}

	public ComplexAndroidColumn(String name, String aliasName4sync)
	{
		super(name, aliasName4sync);
	}

	public ComplexAndroidColumn(String name, ColumnType[] columnTypes)
	{
		super(name, columnTypes);
	}

	public ComplexAndroidColumn(String name, String aliasName4sync, ColumnType[] columnTypes)
	{
		super(name, aliasName4sync, columnTypes);
	}

	public void defineEditText(EditText edit)
	{
		FieldSpecification specifications = getFieldSpecification();
		if (specifications.getDefaultValueForUI() != null)
		{
			edit.setText(""+specifications.getDefaultValueForUI());
		}
		
		// Here -1 marks an unset value. The hint goes to setHint(int), which reads it as a string
		// resource id.
		if(specifications.getHint() > -1)
		{
			edit.setHint(specifications.getHint());
		}
		if(specifications.getMaxLine() > -1)
		{
			edit.setMaxLines(specifications.getMaxLine());
			// Both calls use the same count, so the field has a fixed height.
			edit.setLines(specifications.getMaxLine());
		}
		if (specifications.getMaxLength() > -1)
		{
	        InputFilter[] fArray = new InputFilter[1];
	        fArray[0] = new InputFilter.LengthFilter(specifications.getMaxLength());
	        // Replaces any filters already on the view with this single LengthFilter.
	        edit.setFilters(fArray);
		}
	}
}
