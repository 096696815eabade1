/*
 * Abstract activity that shows one record as label and value text rows appended to a layout the
 * subclass supplies. loadContent reads the column list from the content's adapter. If the target
 * is a NoModelObject, each value is read through typed get calls on it; otherwise each value comes
 * from a reflective getter on the adapter's model class. Every column must be a
 * ComplexAndroidColumn, and columns with a blank label are skipped. Each shown column adds a label
 * row and then a value row, styled by getLabelStyle and getValueStyle.
 */
package com.fendavan.es.android.application.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendavan.es.android.db.ColumnBlob;
import com.fendavan.es.android.db.ColumnBoolean;
import com.fendavan.es.android.db.ColumnDate;
import com.fendavan.es.android.db.ColumnDateTime;
import com.fendavan.es.android.db.ColumnDirection;
import com.fendavan.es.android.db.ColumnDouble;
import com.fendavan.es.android.db.ColumnFloat;
import com.fendavan.es.android.db.ColumnInt;
import com.fendavan.es.android.db.ColumnLong;
import com.fendavan.es.android.db.ColumnString;
import com.fendavan.es.android.db.ColumnText;
import com.fendavan.es.android.db.ComplexAndroidColumn;
import com.fendavan.es.android.db.NoModelObject;
import com.fendavan.es.common.db.IDescribableContent;
import com.fendavan.es.common.db.model.IColumn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DescribableActivity extends FragmentActivity {

	private static final String	EMPTY_STRING	= "";
	private static final String	SPACE_STRING	= " ";

	public abstract LinearLayout getInsertionLayout();

	public abstract IDescribableContent getContent();

	public abstract int getLabelStyle();

	public abstract int getValueStyle();

	/**
	 * Rows are appended and never cleared, so calling this twice shows the record twice.
	 */
	protected void loadContent() {
		IColumn[] columns = getContent().getAdapter().getColumns();

		Object target = getContent().getTarget();
		if (target instanceof NoModelObject) {
			process((NoModelObject) target, columns);
		}
		else {
			process(target, columns);
		}
	}

	private void process(NoModelObject target, IColumn[] columns) {
		for (int i = 0; i < columns.length; i++) {
			// The pass stops with an exception at the first column of another kind, and rows
			// already added for earlier columns stay in the layout.
			if (!(columns[i] instanceof ComplexAndroidColumn)) {
				throw new RuntimeException("Can process only instances of ComplexAndroidColumn");
			}

			IColumn col = columns[i];

			// A null, empty or whitespace-only label means the column adds no rows at all.
			if (col.getLabel() == null || col.getLabel().trim().length() == 0) {
				continue;
			}

			TableRow row = new TableRow(this);
			TextView label = new TextView(this);
			label.setText(col.getLabel() + SPACE_STRING);
			label.setTextAppearance(this, getLabelStyle());

			row.addView(label);
			getInsertionLayout().addView(row);

			String content = EMPTY_STRING;

			// A ColumnDirection keeps its label row but gets no value row.
			if (col instanceof ColumnDirection) {
				continue;
			} 

			if (col instanceof ColumnBlob){
				content = target.get((ColumnBlob) col);				
			}			
			else if (col instanceof ColumnString) {
				content = target.get((ColumnString) col);
			}

			// These checks are separate ifs, so when a column is an instance of several of these
			// types, the last matching check sets the text.
			if (col instanceof ColumnText) {
				content = target.get((ColumnText) col);
			}

			if (col instanceof ColumnBoolean) {
				content = EMPTY_STRING + target.get((ColumnBoolean) col);
			}

			if (col instanceof ColumnDate) {
				content = DateTool.getDateForUserView(target.get((ColumnDate) col));
			}

			if (col instanceof ColumnDateTime) {
				content = DateTool.getDateForUserView(target.get((ColumnDate) col)) + SPACE_STRING
						+ DateTool.getTimeForUserView(target.get((ColumnDate) col));
			}

			if (col instanceof ColumnLong) {
				content = EMPTY_STRING + target.get((ColumnLong) col);
			}

			if (col instanceof ColumnDouble) {
				content = EMPTY_STRING + target.get((ColumnDouble) col);
			}

			if (col instanceof ColumnFloat) {
				content = EMPTY_STRING + target.get((ColumnFloat) col);
			}

			if (col instanceof ColumnInt) {
				content = EMPTY_STRING + target.get((ColumnInt) col);
			}

			TableRow row1 = new TableRow(this);
			TextView value = new TextView(this);
			// A custom adapter takes priority over the boolean type conversion, and either one
			// receives the already stringified value, such as "true" for a boolean column.
			if (col.hasCustomAdapter()) {
				value.setText(col.convertBaseOnCustomAdapter(content));
			}
			else if (col instanceof ColumnBoolean) {
				value.setText(col.convertBaseOnColumnTypeAdapter(content));
			}
			else {
				value.setText(content);
			}
			value.setTextAppearance(this, getValueStyle());
			row1.addView(value);
			getInsertionLayout().addView(row1);
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private void process(Object target, IColumn[] columns) {
		// Getters are looked up on the adapter's model class, not on the target's runtime class.
		Class clazz = getContent().getAdapter().getModelClass();
		for (int i = 0; i < columns.length; i++) {
			if (!(columns[i] instanceof ComplexAndroidColumn)) {
				throw new RuntimeException("Can process only instances of ComplexAndroidColumn");
			}

			ComplexAndroidColumn col = (ComplexAndroidColumn) columns[i];

			if (col.getLabel() == null || col.getLabel().trim().length() == 0) {
				continue;
			}

			// Reflection failures are printed and the loop goes on to the next column.
			try {
				
				// The getter is looked up before any row is made, so a missing getter adds no rows
				// for this column.
				Method m = col.getGetter(clazz);

				// Label definition
				TableRow row = new TableRow(this);
				TextView label = new TextView(this);
				label.setText(col.getLabel() + SPACE_STRING);
				label.setTextAppearance(this, getLabelStyle());

				row.addView(label);
				getInsertionLayout().addView(row);

				// Value definition
				TableRow row1 = new TableRow(this);
				TextView value = new TextView(this);				
				// Here too the label row is already in the layout when a ColumnDirection is
				// skipped.
				if( col instanceof ColumnDirection){
					continue;
				}
				if (col.hasCustomAdapter()) {
					// Getter results become text through string concatenation, so a null result
					// reads as "null". If invoke fails, the label row stays in the layout without
					// a value row.
					value.setText(col.convertBaseOnCustomAdapter(EMPTY_STRING + m.invoke(target)));
				}
				else if (col instanceof ColumnBoolean) {
					value.setText(col.convertBaseOnColumnTypeAdapter(EMPTY_STRING + m.invoke(target)));
				}
				else {
					value.setText(EMPTY_STRING + m.invoke(target));
				}
				value.setTextAppearance(this, getValueStyle());
				row1.addView(value);
				getInsertionLayout().addView(row1);
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
			catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

}
