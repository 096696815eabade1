/*
 * Declares the score table through annotated static fields: the table, an integer primary key, a
 * name of length 20, points and a synced flag. The static block marks synced as added in version
 * 2, so the versioner can build or upgrade the table. Package-level methods expose the inherited
 * insert, query, update, delete, count, sum and max calls. The interface methods let list screens
 * and the synchronization pick the id and description columns, and load or list rows.
 */
package com.fendavan.es.android.db;

import com.fendavan.es.common.db.IDBVersion;
import com.fendavan.es.common.db.IDataBaseObject;
import com.fendavan.es.common.db.model.ColumnType;
import com.fendavan.es.common.db.model.DBColumn;
import com.fendavan.es.common.db.model.DBTable;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.model.Table;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.Query;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.db.query.QueryFields;
import com.fendavan.es.common.db.query.QueryLimit;
import com.fendavan.es.common.db.query.QueryValues;

import java.util.ArrayList;

/**
 * The framework's caller: a table declared with annotations, its last column added in version 2.
 */
public class ScoreAdapter extends NoModelAdapter implements IDataBaseObject, IExtractable, IListable,
		com.fendavan.es.common.db.model.IListable {

	/**
	 * Version marker with number 2, used to say when SYNCED was added.
	 */
	static final IDBVersion V2 = new IDBVersion() {
		@Override
		public int getVersionNumber() {
			return 2;
		}
	};

	@DBTable(name = "score")
	public static final ITable TABLE = new Table();
	@DBColumn
	public static final ColumnInt ID = new ColumnInt("id", ColumnType.PRIMARY_KEY);
	@DBColumn
	public static final ColumnString NAME = new ColumnString("name", 20);
	/**
	 * Besides its own name, points carries a second name, puntos, which is the name the server's
	 * rows use for it.
	 */
	@DBColumn
	public static final ColumnInt POINTS = new ColumnInt("points", "puntos", 0);
	@DBColumn
	public static final ColumnBoolean SYNCED = new ColumnBoolean("synced");

	static {
		// Runs after the field initializers, so TABLE and SYNCED already exist; setAddedIn takes
		// the concrete Table, hence the cast.
		SYNCED.setAddedIn((Table) TABLE, V2);
	}

	public ScoreAdapter(IDBOpener opener) {
		super(opener);
	}

	/**
	 * SYNCED is left out, so new rows get whatever default that column has.
	 */
	void add(int id, String name, int points) {
		QueryValues qv = new QueryValues();
		qv.put(ID, id);
		qv.put(NAME, name);
		qv.put(POINTS, points);
		insert(qv);
	}

	QueryResult select(QueryCriterias qc, OrderBy ob, QueryLimit limit) {
		return get(qc, ob, limit);
	}

	QueryResult select(QueryFields fields, QueryCriterias qc) {
		return get(fields, qc);
	}

	long change(QueryValues values, QueryCriterias qc) {
		return update(values, qc);
	}

	long remove(QueryCriterias qc) {
		return delete(qc);
	}

	int countWhere(QueryCriterias qc) {
		return count(qc);
	}

	int total(QueryCriterias qc) {
		return sum(POINTS, qc);
	}

	int max() {
		return selectMax(POINTS);
	}

	@Override
	public IColumn getFieldForId() {
		return ID;
	}

	@Override
	public IColumn getFieldForDescription1() {
		return NAME;
	}

	@Override
	public IColumn getFieldForDescription2() {
		// null leaves list rows with no second description line.
		return null;
	}

	@Override
	public Object load(ListableObject listableObject) {
		return load(listableObject.getId());
	}

	@Override
	public QueryResult extract(Query query) {
		return execute(query);
	}

	@Override
	public ArrayList<ListableObject> list(QueryCriterias queryCriterias, OrderBy orderBy) {
		return ListableExtractor.list(this, queryCriterias, orderBy);
	}
}
