package com.fendavan.es.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendavan.es.common.db.DBUpdateHelper;
import com.fendavan.es.common.db.IDBUpdateProcessor;
import com.fendavan.es.common.db.IDBVersion;
import com.fendavan.es.common.db.IDataBaseUpdate;
import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;

public class AndroidDBUpdateHelper extends DBUpdateHelper {

	public static IDataBaseUpdate buildAddColumn(final IDBVersion version, final ITable table, final IColumn column, final String detail,
			final SQLiteDatabase db) {
		return new IDataBaseUpdate() {

			@Override
			public boolean withDataImpact() {
				return false;
			}

			@Override
			public IDBVersion getVersion() {
				return version;
			}

			@Override
			public String[] getSQLForUpdate() {
				// detail is appended unchanged after the column name; for table users, column age
				// and detail INTEGER this yields ALTER TABLE users ADD age INTEGER.
				return new String[] { "ALTER TABLE " + table.getName() + " ADD " + column.getName() + " " + detail };
			}

			@Override
			public IDBUpdateProcessor getProcessor() {
				return new IDBUpdateProcessor() {

					@Override
					public boolean preProcess() throws Exception {
						boolean result = true;
						Cursor c = db.rawQuery("pragma table_info (" + table.getName() + ")", null);
						while (c.moveToNext()) {
							String s = c.getString(c.getColumnIndexOrThrow("name"));
							// Names are compared ignoring case, so an existing AGE column makes
							// preProcess return false for age.
							if (s != null && s.equalsIgnoreCase(column.getName())) {
								result = false;
								break;
							}
						}
						if (c != null) {
							try {
								c.close();
							} catch (Exception e) {
							}
						}
						return result;
					}

					@Override
					public boolean postProcess() throws Exception {
						return false;
					}

				};
			}
		};
	}
}
