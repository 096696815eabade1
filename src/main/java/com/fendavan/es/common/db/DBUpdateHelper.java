/*
 * Builds IDataBaseUpdate values from a version, a data-impact flag and SQL statements. Each call
 * returns an anonymous implementation whose getters hand back the captured arguments, so callers
 * later receive the very array passed in.
 */
package com.fendavan.es.common.db;

public class DBUpdateHelper {

	public static IDataBaseUpdate buildUpdate(final IDBVersion version,
			final boolean withDataImpact, final String[] SQL) {
		// Variant without a processor: getProcessor answers null.
		return new IDataBaseUpdate() {
			@Override
			public boolean withDataImpact() {
				return withDataImpact;
			}

			@Override
			public IDBVersion getVersion() {
				return version;
			}

			@Override
			public String[] getSQLForUpdate() {
				return SQL;
			}

			@Override
			public IDBUpdateProcessor getProcessor() {
				return null;
			}

		};
	}

	public static IDataBaseUpdate buildUpdate(final IDBVersion version,
			final boolean withDataImpact, final String[] SQL,
			final IDBUpdateProcessor processor) {
		return new IDataBaseUpdate() {
			@Override
			public boolean withDataImpact() {
				return withDataImpact;
			}

			@Override
			public IDBVersion getVersion() {
				return version;
			}

			@Override
			public String[] getSQLForUpdate() {
				return SQL;
			}

			@Override
			public IDBUpdateProcessor getProcessor() {
				return processor;
			}

		};
	}
}
