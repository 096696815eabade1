/*
 * Describes one table and its columns by reading static fields of the concrete subclass through
 * reflection. A DBTable field supplies the Table, DBColumn fields supply the columns, and each
 * column's downloadable flag also places it in a second array. Both scans run in the constructor
 * and run again lazily when a getter finds nothing cached. The primary-key helpers search those
 * columns, schema SQL is built by CreateTableHelper from this adapter, and connections come from
 * the wrapped IDBOpener.
 */
package com.fendavan.es.android.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fendavan.es.common.db.IDataBaseUpdate;
import com.fendavan.es.common.db.model.ComplexColumn;
import com.fendavan.es.common.db.model.CreateTableHelper;
import com.fendavan.es.common.db.model.DBColumn;
import com.fendavan.es.common.db.model.DBTable;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.Table;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseComplexAdapter extends BaseAdapter {

	private ITable table;
	/**
	 * Both arrays start empty rather than null, so the length checks in the getters work before
	 * any scan and a subclass without columns yields empty arrays.
	 */
	private IColumn[] allColumns = new IColumn[0];
	private IColumn[] downloadableColumns = new IColumn[0];
	
	private IDBOpener adapter;
	
	public BaseComplexAdapter(IDBOpener adapter) {
		this.adapter = adapter;
		fillTableFromAnnotations();
		fillColumsFromAnnotations();
	}
	
	@Override
	public ITable getTable() {
		if(table == null)
			fillTableFromAnnotations();
		return table;
	}
	
	private void fillTableFromAnnotations() {
		// getDeclaredFields sees only fields declared on the runtime subclass, not inherited ones;
		// if several fields carry DBTable, the last one visited wins.
		Field fields[] = getClass().getDeclaredFields();
		for(int i=0; i<fields.length; i++) {
			Field f = fields[i];
			if(!Modifier.isStatic(f.getModifiers()))
				continue;
			Annotation a = f.getAnnotation(DBTable.class);
			if(a == null)
				continue;
			DBTable tableDef = (DBTable) a;
			try {
				// setAccessible lets private static fields be read, and get(null) works because
				// only static fields get this far.
				f.setAccessible(true);
				Table tableObject = (Table) f.get(null);
				tableObject.setName(tableDef.name());
				this.table = tableObject;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public IColumn[] getColumns() {
		// An empty array triggers a full rescan, so a subclass with no columns rescans on every
		// call; the rescan rebuilds both arrays.
		if(allColumns.length == 0)
			fillColumsFromAnnotations();
		return allColumns;
	}

	@Override
	public IColumn[] getDonwloadColumns() {
		// Also rescans whenever no column is downloadable.
		if(downloadableColumns.length == 0)
			fillColumsFromAnnotations();
		return downloadableColumns;
	}
	
	private void fillColumsFromAnnotations() {
		ArrayList<IColumn> allColumnsTemp = new ArrayList<IColumn>();
		ArrayList<IColumn> downloadableColumnsTemp = new ArrayList<IColumn>();
		Field fields[] = getClass().getDeclaredFields();
		for(int i=0; i<fields.length; i++) {
			Field f = fields[i];
			if(!Modifier.isStatic(f.getModifiers()))
				continue;
			Annotation a = f.getAnnotation(DBColumn.class);
			if(a == null)
				continue;
			DBColumn columnDef = (DBColumn) a;
			try {
				f.setAccessible(true);
				Object columnObject = f.get(null);
				allColumnsTemp.add((IColumn) columnObject);
				if(columnDef.downloadable())
					downloadableColumnsTemp.add((IColumn) columnObject);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		this.allColumns = new IColumn[allColumnsTemp.size()];
		allColumnsTemp.toArray(this.allColumns);
		this.downloadableColumns = new IColumn[downloadableColumnsTemp.size()];
		downloadableColumnsTemp.toArray(this.downloadableColumns);
	}
	
	@Override
	public SQLiteDatabase openDataBase() throws SQLException {
		return adapter.openDataBase();
	}
	
	protected ComplexColumn getPrimaryKey() {
		// Prefers the first column flagged auto-increment or primary key, then falls back to the
		// table's virtual key; a value that is not a ComplexColumn fails the cast, the failure is
		// caught, and pk stays null, so the exception below is thrown.
		ComplexColumn pk = getPhysivalPrimaryKey();
		
		if (pk == null) {
			IColumn c = getTable().getVirtualPrimaryKey();
			try {
				pk = (ComplexColumn) c;
			} catch (Exception e) {

			}
		}
		
		if(pk == null)
			throw new RuntimeException("Primary key required ");
		return pk;
	}

	protected ComplexColumn getPhysivalPrimaryKey() {
		IColumn columns[] = getColumns();
		// Columns are checked in scan order and the first match returns at once, so a
		// non-ComplexColumn is rejected only if it comes before that match.
		for(IColumn c : columns) {
			if(!(c instanceof ComplexColumn))
				throw new RuntimeException("Can process only ComplexColumn ");
			ComplexColumn complexColumn = (ComplexColumn) c;
			if(complexColumn.isAutoIncrement() || complexColumn.isPrimaryKey())
				return complexColumn;
		}
		return null;
	}
	
	@Override
	public Iterator<IDataBaseUpdate> getSQLForUpdate() {
		ArrayList<IDataBaseUpdate> result = new ArrayList<IDataBaseUpdate>(); 
		result.addAll(CreateTableHelper.generateUpdateTable(this));
		return result.iterator();
	}

	public String getSQLForCreation() {
		return CreateTableHelper.generateCreateTable(this);
	}
	
}
