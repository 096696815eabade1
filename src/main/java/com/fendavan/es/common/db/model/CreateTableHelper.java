/*
 * Turns an IAdapter's table and columns into SQL: a CREATE TABLE statement for the initial schema
 * and a list of IDataBaseUpdate entries for later versions. Columns with no addedIn version go
 * into the create statement. A table that has its own addedIn gets its create statement as an
 * update at that version. Columns that have a version are grouped by version into add statements.
 * Every column must be a ComplexColumn.
 */
package com.fendavan.es.common.db.model;

import com.fendavan.es.common.db.DBUpdateHelper;
import com.fendavan.es.common.db.IDBVersion;
import com.fendavan.es.common.db.IDataBaseUpdate;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CreateTableHelper {

	private static final String END = ")";
	private static final String CREATE_TABLE_END = "] (";
	private static final String CREATE_TABLE_START = "CREATE TABLE [";

	public static String generateCreateTable(final IAdapter adapter) {
		return generateCreateTable(adapter, true);
	}

	public static String generateCreateTable(final IAdapter adapter,
			final boolean justInitialCreation) {
		// A table introduced in a later version has no initial create statement, so this returns
		// an empty string unless the caller asks for the versioned form.
		if ((adapter.getTable().getAddedIn() != null) && justInitialCreation) {
			return "";
		} else {
			StringBuffer strb = new StringBuffer();
			strb.append(CREATE_TABLE_START).append(adapter.getTable().getName())
					.append(CREATE_TABLE_END);
			IColumn[] columns = adapter.getColumns();
			int columnCount = columns.length;
			for (int i = 0; i < columnCount; i++) {
				IColumn c = columns[i];
				if (c instanceof ComplexColumn) {
					ComplexColumn cpxC = (ComplexColumn) c;
					if (cpxC.getAddedIn() == null) {
						strb.append(cpxC.getCreationSql());
						// A comma follows a column whenever another column comes after it. If that
						// later column is skipped for having a version, the dangling comma is
						// trimmed below. For example, columns id and then name (added in 2) give
						// just id's SQL between the parentheses.
						if (i + 1 < columnCount) {
							strb.append(",");
						}
					}
				} else {
					throw new RuntimeException(
							"Can process only ComplexColumn ");
				}
			}
			String s = strb.toString();
			if (s.endsWith(",")) {
				s = s.substring(0, s.length() - 1);
			}
			return s + END;
		}
	}

	public static ArrayList<IDataBaseUpdate> generateUpdateTable(
			final IAdapter adapter) {
		ArrayList<IDataBaseUpdate> result = new ArrayList<IDataBaseUpdate>();
		if (adapter.getTable().getAddedIn() != null) {
			String[] sql = { generateCreateTable(adapter, false) };
			IDBVersion version = adapter.getTable().getAddedIn();
			result.add(DBUpdateHelper.buildUpdate(version, false, sql));
		}
		IColumn[] columns = adapter.getColumns();
		int cpt;
		int columnCount = columns.length;
		Hashtable<IDBVersion, List<ComplexColumn>> updates = new Hashtable<IDBVersion, List<ComplexColumn>>();
		for (int i = 0; i < columnCount; i++) {
			IColumn c = columns[i];
			if (c instanceof ComplexColumn) {
				ComplexColumn cpxC = (ComplexColumn) c;
				if (cpxC.getAddedIn() != null) {
					IDBVersion v = cpxC.getAddedIn();
					if (updates.containsKey(v)) {
						updates.get(v).add(cpxC);
					} else {
						List<ComplexColumn> l = new ArrayList<ComplexColumn>();
						l.add(cpxC);
						updates.put(v, l);
					}
				}
			}
		}
		Enumeration<IDBVersion> enu = updates.keys();
		while (enu.hasMoreElements()) {
			IDBVersion ver = enu.nextElement();
			Iterator<ComplexColumn> col = updates.get(ver).iterator();
			// Updates come out in the Hashtable's key enumeration order, not by version number.
			// Columns whose addedIn keys are equal share one update, with one SQL statement per
			// column.
			String[] SQLs = new String[updates.get(ver).size()];
			cpt = 0;
			while (col.hasNext()) {
				ComplexColumn complexColumn = col.next();
				SQLs[cpt++] = complexColumn.getAddSql(adapter.getTable());
			}
			result.add(DBUpdateHelper.buildUpdate(ver, false, SQLs));
		}
		return result;
	}
}
