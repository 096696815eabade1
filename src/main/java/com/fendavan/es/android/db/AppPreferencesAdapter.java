/*
 * Stores application preferences as key and value text rows in one table and reads them back as a
 * KeyValueList. createInstance makes the single instance and registers it with AdapterBroker;
 * getInstance throws until that has happened. save replaces each key's rows by deleting and then
 * inserting, and getPreferences reads every row through a query with no criteria.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.android.application.IPreferencesAdapter;
import com.fendavan.es.common.db.IDataBaseObject;
import com.fendavan.es.common.db.model.DBColumn;
import com.fendavan.es.common.db.model.DBTable;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.Table;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.db.query.QueryValues;
import com.fendavan.es.common.util.KeyValue;
import com.fendavan.es.common.util.KeyValueList;

import java.util.Enumeration;

public class AppPreferencesAdapter extends NoModelAdapter implements IDataBaseObject, IPreferencesAdapter {

	private static AppPreferencesAdapter						instance	= null;

	@DBTable(name = "app_preferencies")
	public static final ITable						TABLE		= new Table();

	@DBColumn
	public static final ColumnText					FIELD_KEY	= new ColumnText("key", 1000);
	@DBColumn
	public static final ColumnText					FIELD_VALUE	= new ColumnText("value", 1000);

	/**
	 * instance is set before registering, so the broker receives this object; later createInstance
	 * calls return it and ignore the new opener.
	 */
	private AppPreferencesAdapter(IDBOpener dbOpener) {
		super(dbOpener);
		instance = this;
		AdapterBroker.getInstance().addAdapter(instance);
	}

	public static AppPreferencesAdapter getInstance() {
		if (instance == null) {
			throw new RuntimeException("method createInstance() must be called first");
		}
		return instance;
	}

	public static AppPreferencesAdapter createInstance(IDBOpener dbOpener) {
		return (instance != null) ? instance : new AppPreferencesAdapter(dbOpener);
	}

	@Override
	public void save(KeyValueList list) {
		Enumeration<KeyValue> enu = list.getContent();
		while (enu.hasMoreElements()) {
			KeyValue keyValue = enu.nextElement();
			// Deleting first leaves one row per key; if the list holds a key twice, the value
			// enumerated last is the one kept.
			delete(keyValue);
			insert(keyValue);
		}
	}

	private void delete(KeyValue kv) {
		QueryCriterias qc = new QueryCriterias();
		qc.addEqualsCriterion(FIELD_KEY, kv.getKey());
		delete(qc);
	}

	private void insert(KeyValue kv) {
		QueryValues qv = new QueryValues();
		qv.put(FIELD_KEY, kv.getKey());
		// The value is stored as its toString text, so it reads back as a string.
		qv.put(FIELD_VALUE, kv.getValue().toString());
		super.insert(qv);
	}

	@Override
	public KeyValueList getPreferences() {
		KeyValueList result = new KeyValueList();
		QueryResult qr = null;
		try {
			qr = super.get(new QueryCriterias());
			Cursor c = qr.getCursor();
			while (c.moveToNext()) {
				result.add(build(c));
			}
			return result;
		} finally {
			if(qr!= null){
				qr.closeResources();
			}
		}
	}

	private KeyValue build(Cursor c){
		return new KeyValue(FIELD_KEY.read(c), FIELD_VALUE.read(c));
	}
}
