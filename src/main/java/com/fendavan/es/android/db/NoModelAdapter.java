/*
 * Stores and reads table rows as schema-free NoModelObject wrappers around a JSONObject, using the
 * column list and primary key supplied by the base adapter. Reads run a query and turn each cursor
 * row into a JSONObject through readContent. Query resources are closed in a finally block. Writes
 * go through insertOrUpdate, which loads by primary key to choose between insert and update.
 * importData upserts a downloaded batch and then deletes the rows whose key was not in that batch,
 * so the table follows the download.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.android.communication.helper.DownloadResult;
import com.fendavan.es.common.db.model.ComplexColumn;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.db.query.QueryValues;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NoModelAdapter extends BaseNoModelAdapter {

	public NoModelAdapter(IDBOpener adapter) {
		super(adapter);
	}

	public ArrayList<NoModelObject> loadAll() {
		return loadAll(null, null);
	}

	public ArrayList<NoModelObject> loadAll(QueryCriterias qc) {
		return loadAll(qc, null);
	}

	public ArrayList<NoModelObject> loadAll(OrderBy ob) {
		return loadAll(null, ob);
	}

	/**
	 * Null criteria or ordering are passed straight to the base query, as the overloads above do.
	 * Each cursor row becomes one object, so no matching rows gives an empty list, never null.
	 */
	public ArrayList<NoModelObject> loadAll(QueryCriterias qc, OrderBy ob) {
		ArrayList<NoModelObject> result = new ArrayList<NoModelObject>();
		QueryResult qr = null;
		try {
			qr = super.get(qc, ob);
			Cursor c = qr.getCursor();
			while (c.moveToNext()) {
				result.add(new NoModelObject(this, readContent(c)));
			}
		} finally {
			if (qr != null) {
				qr.closeResources();
			}
		}
		return result;
	}

	/**
	 * Converts the number to its decimal text, so 42 becomes "42", and checks that key.
	 */
	public boolean exits(int id) {
		return exits("" + id);
	}

	/**
	 * Selects rows whose key is NOT in the comma-separated list, so "1,2" removes every row except
	 * keys 1 and 2. The rows are loaded first and then deleted one at a time by their key.
	 */
	public void deleteByIds(String comaSeparetedId) {
		QueryCriterias qc = new QueryCriterias();
		ComplexColumn pk = getPrimaryKey();
		qc.addNotInCriterion(pk, comaSeparetedId);
		Iterator<NoModelObject> toBeDeleted = loadAll(qc).iterator();
		while (toBeDeleted.hasNext()) {
			delete(toBeDeleted.next());
		}
	}

	/**
	 * Matches on primary key equality alone, so the object's other fields play no part. It returns
	 * whatever the base delete returns.
	 */
	protected long delete(NoModelObject category) {
		QueryCriterias qc = new QueryCriterias();
		ComplexColumn pk = getPrimaryKey();
		qc.addEqualsCriterion(pk, category.get(pk));
		return delete(qc);
	}

	/**
	 * A null or blank id returns false without querying; otherwise the rows holding that key are
	 * counted.
	 */
	public boolean exits(String id) {
		boolean result = false;

		if (id != null && id.trim().length() != 0) {

			ComplexColumn pk = getPrimaryKey();

			QueryCriterias qc = new QueryCriterias();
			qc.addEqualsCriterion(pk, id);

			if (super.count(qc) > 0) {
				result = true;
			}
		}

		return result;
	}

	public NoModelObject load(int id) {
		return load("" + id);
	}

	/**
	 * Returns null for a null or blank id or when no row matches; if several rows match, only the
	 * first is read.
	 */
	public NoModelObject load(String id) {
		NoModelObject result = null;
		if (id != null && id.trim().length() != 0) {

			ComplexColumn pk = getPrimaryKey();

			QueryCriterias qc = new QueryCriterias();
			qc.addEqualsCriterion(pk, id);

			QueryResult qr = null;
			try {
				qr = super.get(qc);
				Cursor c = qr.getCursor();
				if (c.getCount() > 0) {
					// Moves onto the first row when the cursor has not been advanced yet, since
					// reading at the before-first position would fail.
					if (c.isBeforeFirst())
						c.moveToFirst();
					result = new NoModelObject(this, readContent(c));
				}
			} finally {
				if (qr != null) {
					qr.closeResources();
				}
			}
		}
		return result;
	}

	/**
	 * Builds one JSON object for the cursor's current row, keyed by column name, and picks the
	 * cursor getter from the column's Android type. Booleans are read as int, dates as long
	 * milliseconds, and text and blobs as strings. A column that is not a ComplexAndroidColumn
	 * raises a RuntimeException, and a column of none of the listed types adds no entry.
	 */
	private JSONObject readContent(Cursor c) {
		JSONObject result = new JSONObject();
		IColumn columns[] = getColumns();
		IColumn col;
		ComplexColumn cpxC;
		int columnCount = columns.length;
		try {
			for (int i = 0; i < columnCount; i++) {
				col = columns[i];
				if (!(col instanceof ComplexColumn))
					throw new RuntimeException("Can process only ComplexColumn ");
				cpxC = (ComplexColumn) col;
				if (cpxC instanceof ComplexAndroidColumn) {
					if (cpxC instanceof ColumnBoolean)
						result.accumulate(col.getName(), c.getInt(c.getColumnIndex(col.getName())));
					if (cpxC instanceof ColumnDate)
						result.accumulate(col.getName(), c.getLong(c.getColumnIndex(col.getName())));
					if (cpxC instanceof ColumnFloat)
						result.accumulate(col.getName(), c.getFloat(c.getColumnIndex(col.getName())));
					if (cpxC instanceof ColumnDouble)
						result.accumulate(col.getName(), c.getDouble(c.getColumnIndex(col.getName())));
					if (cpxC instanceof ColumnInt)
						result.accumulate(col.getName(), c.getInt(c.getColumnIndex(col.getName())));
					if (cpxC instanceof ColumnLong)
						result.accumulate(col.getName(), c.getLong(c.getColumnIndex(col.getName())));
					if (cpxC instanceof ColumnString || col instanceof ColumnText || cpxC instanceof ColumnBlob)
						result.accumulate(col.getName(), c.getString(c.getColumnIndex(col.getName())));
				} else
					throw new RuntimeException("Can process only instances of ComplexAndroidColumn");
			}
		} catch (JSONException jsone) {
			// A JSON failure is printed and the object built so far is returned, possibly missing
			// later columns.
			jsone.printStackTrace();
		}
		return result;
	}

	/**
	 * Each downloaded object is upserted and its key collected. The keys are joined as, for
	 * example, "3,7,9" and passed to cleanAfterImportation, which removes the rows that were not
	 * in the download.
	 */
	public void importData(DownloadResult result) {
		Iterator<JSONObject> content = result.getContent();
		JSONObject oContent;
		ArrayList<String> ids = new ArrayList<String>();
		String id;
		while (content.hasNext()) {
			oContent = content.next();
			NoModelObject o = new NoModelObject(this, oContent);
			id = insertOrUpdate(o);
			ids.add(id);
		}
		Iterator<String> idsIt = ids.iterator();
		StringBuffer strb = new StringBuffer();
		String s;
		while (idsIt.hasNext()) {
			strb.append(idsIt.next()).append(",");
		}
		s = strb.toString();
		// Drops the trailing comma left by the loop.
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		cleanAfterImportation(s);
	}

	/**
	 * Deletes with a single criterion through the base class, rather than row by row as
	 * deleteByIds does.
	 */
	private void cleanAfterImportation(String comaSeparatedIds) {
		QueryCriterias qc = new QueryCriterias();
		qc.addNotInCriterion(getPrimaryKey(), comaSeparatedIds);
		super.delete(qc);
	}

	/**
	 * Returns the object's key value; an object whose key is empty is never found by load, so it
	 * takes the insert branch.
	 */
	public String insertOrUpdate(NoModelObject o) {

		return existingInDB(o) ? update(o) : insert(o);

	}

	public boolean existingInDB(NoModelObject o) {

		return load(o.get(getPrimaryKey())) != null;
	}

	/**
	 * Writes every column, key included, taking each value as text from the object, so a missing
	 * field is written as an empty string. Any exception is printed and the key value is still
	 * returned.
	 */
	public String insert(NoModelObject o) {

		ComplexColumn pk = getPrimaryKey();
		String pkValue = o.get(pk);

		IColumn columns[] = getColumns();
		IColumn col;
		int columnCount = columns.length;

		try {

			QueryValues qv = new QueryValues();

			for (int i = 0; i < columnCount; i++) {
				col = columns[i];
				if (!(col instanceof ComplexColumn))
					throw new RuntimeException("Can process only ComplexColumn ");
				qv.put(col, o.get(col));
			}
			super.insert(qv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pkValue;
	}

	/**
	 * Updates the row whose key equals the object's key and sets each non-key column, recognising
	 * the key column by name with case ignored. Exceptions are printed and the key is returned, as
	 * in insert.
	 */
	public String update(NoModelObject o) {

		ComplexColumn pk = getPrimaryKey();
		String pkValue = o.get(pk);

		IColumn columns[] = getColumns();
		IColumn col;
		int columnCount = columns.length;
		try {

			QueryCriterias qc = new QueryCriterias();
			qc.addEqualsCriterion(pk, pkValue);

			QueryValues qv = new QueryValues();

			for (int i = 0; i < columnCount; i++) {
				col = columns[i];
				if (!col.getName().equalsIgnoreCase(pk.getName())) {// Only set
																	// values of
																	// other
																	// columns
																	// than the
																	// PK
					if (!(col instanceof ComplexColumn))
						throw new RuntimeException("Can process only ComplexColumn ");
					qv.put(col, o.get(col));
				}
			}
			super.update(qv, qc);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pkValue;
	}
}
