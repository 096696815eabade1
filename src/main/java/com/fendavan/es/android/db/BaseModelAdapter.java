/*
 * Turns the current cursor row into a model object by pairing each adapter column with a setter on
 * the getModelClass type and invoking it with the value that column reads. A caller may pass an
 * existing model to fill; otherwise a new instance is made through its public no-argument
 * constructor.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.common.db.model.IColumn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseModelAdapter extends BaseComplexAdapter {

	public BaseModelAdapter(IDBOpener adapter) {
		super(adapter);
	}

	protected Object build(Cursor c) {
		return build(c, null);
	}
	
	protected Object build(Cursor c, Object m) {
		try {
			Object model = m;
			if (model == null)
				model = getModelClass().getConstructor().newInstance();
			
			// The cursor is read where it stands, so it must already sit on a row; each column
			// finds its value by name, not by position.
			IColumn columns[] = getColumns();
			
			for(int i=0; i<columns.length; i++) {
				if(!(columns[i] instanceof ComplexAndroidColumn))
					throw new RuntimeException("Can process only instances of ComplexAndroidColumn");
				ComplexAndroidColumn col = (ComplexAndroidColumn) columns[i];
				// The setter is looked up before the type checks, so every column needs a matching
				// setter. The checks are separate ifs, so a subclass such as ColumnDateTime
				// reaches its parent's branch.
				Method setter = col.getSetter(getModelClass());
				
				if(col instanceof ColumnBlob) 
					setter.invoke(model, ((ColumnBlob) col).read(c));
				
				if(col instanceof ColumnBoolean) 
					setter.invoke(model, ((ColumnBoolean) col).read(c));

				if(col instanceof ColumnDate) 
					setter.invoke(model, ((ColumnDate) col).read(c));

				if(col instanceof ColumnFloat) 
					setter.invoke(model, ((ColumnFloat) col).read(c));

				if(col instanceof ColumnSignedFloat) 
					setter.invoke(model, ((ColumnSignedFloat) col).read(c));

				if(col instanceof ColumnDouble) 
					setter.invoke(model, ((ColumnDouble) col).read(c));

				if(col instanceof ColumnInt) 
					setter.invoke(model, ((ColumnInt) col).read(c));

				if(col instanceof ColumnLong) 
					setter.invoke(model, ((ColumnLong) col).read(c));

				if(col instanceof ColumnString) 
					setter.invoke(model, ((ColumnString) col).read(c));

				if(col instanceof ColumnText) 
					setter.invoke(model, ((ColumnText) col).read(c));

			}
			return model;
		} catch (IllegalArgumentException e) {
			// Every reflection failure is rethrown unchecked, with the original exception as the
			// cause.
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
	public abstract Class<?> getModelClass();
	
}
