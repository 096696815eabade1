/*
 * Holds one column's definition: name, optional sync alias, a set of ColumnType flags, a UI field
 * specification, an optional label, the version that added it and two optional text customizers.
 * Subclasses fill the flags through readTypes and set the field specification. The flag queries
 * then drive getDefaultConstraint, which renders the constraint part of a column's SQL. The
 * addedIn version is checked against the owning table, so a column can only be introduced in a
 * version after its table's.
 */
package com.fendavan.es.common.db.model;

import com.fendavan.es.common.db.IDBVersion;
import com.fendavan.es.common.db.IDescriptionCustomizer;

import java.util.ArrayList;
import java.util.List;

public class Column implements IColumn {

	protected static final String PRIMARY_KEY = " PRIMARY KEY  ";
	protected static final String PRIMARY_KEY_AUTOINCREMENT = " PRIMARY KEY AUTOINCREMENT ";

	protected static final String UNIQUE_STR = " UNIQUE ";
	protected static final String DEFAULT_STR = " DEFAULT ";

	protected static final String DEFAULT_CONSTRAINT_NULL = " NULL";
	protected static final String DEFAULT_CONSTRAINT_NOT_NULL = " NOT NULL";

	/**
	 * readTypes keeps this list free of duplicates, and each is* query is a membership test on it.
	 */
	private List<ColumnType> columnTypes;

	private String columnName;
	private String aliasName4sync;
	private FieldSpecification specifications;

	private IDescriptionCustomizer columnTypeAdapter = null;

	private IDescriptionCustomizer customAdapter = null;

	private IDBVersion addedIn = null;

	private String label = null;

	public Column(final String columnName) {
		this.columnTypes = new ArrayList<ColumnType>();
		this.columnName = columnName;
	}

	public Column(final String columnName, final String aliasName4sync) {
		this.columnTypes = new ArrayList<ColumnType>();
		this.columnName = columnName;
		this.aliasName4sync = aliasName4sync;
	}

	@Override
	public String getName() {
		return columnName;
	}

	protected void setName(final String columnName) {
		this.columnName = columnName;
	}

	@Override
	public String getAliasName4sync() {
		// A null, empty or whitespace-only alias falls back to the column name; for example, new
		// Column("price", " ") syncs as price.
		return aliasName4sync != null && aliasName4sync.trim().length() > 0 ? aliasName4sync
				: columnName;
	}

	@Override
	public IDBVersion getAddedIn() {
		return addedIn;
	}

	public void setAddedIn(Table table, final IDBVersion addedIn) {
		// Rejects any version that is not strictly greater than the table's. With the table added
		// in 3, a column added in 3 throws and a column added in 4 is accepted. A table with no
		// addedIn accepts any version.
		if ((table.getAddedIn() != null)
				&& (table.getAddedIn().getVersionNumber() >= addedIn
						.getVersionNumber())) {
			throw new RuntimeException(
					"The column must be added into a version greather than its containing table");
		}
		this.addedIn = addedIn;
	}

	@Override
	public boolean hasLabel() {
		return label != null;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @param types
	 *            ColumnType
	 */
	protected void readTypes(final ColumnType... types) {
		for (int i = 0; i < types.length; i++) {
			ColumnType columnType = types[i];
			if (!columnTypes.contains(columnType)) {
				this.columnTypes.add(columnType);
			}
		}
	}

	@Override
	public boolean isNotNull() {
		return columnTypes.contains(ColumnType.NOT_NULL);
	}

	@Override
	public boolean isUnique() {
		return columnTypes.contains(ColumnType.UNIQUE);
	}

	@Override
	public boolean isPrimaryKey() {
		return columnTypes.contains(ColumnType.PRIMARY_KEY);
	}

	@Override
	public boolean isAutoIncrement() {
		return columnTypes.contains(ColumnType.AUTOINCREMENT);
	}

	@Override
	public FieldSpecification getFieldSpecification() {
		return specifications;
	}

	protected void setFieldSpecification(
			final FieldSpecification specifications) {
		this.specifications = specifications;
	}

	@Override
	public String getDefaultConstraint() {
		StringBuffer strb = new StringBuffer();
		if (isUnique()) {
			strb.append(UNIQUE_STR);
		}
		// The autoincrement text already contains PRIMARY KEY, so the plain form is skipped to
		// avoid writing it twice. For example, PRIMARY_KEY, AUTOINCREMENT and NOT_NULL give "
		// PRIMARY KEY AUTOINCREMENT  NOT NULL".
		if (isPrimaryKey() && !isAutoIncrement()) {
			strb.append(PRIMARY_KEY);
		}
		if (isAutoIncrement()) {
			strb.append(PRIMARY_KEY_AUTOINCREMENT);
		}
		// Nullability is always written, so a column with no flags yields " NULL".
		strb.append(isNotNull() ? DEFAULT_CONSTRAINT_NOT_NULL
				: DEFAULT_CONSTRAINT_NULL);
		return strb.toString();
	}

	protected int checkSize(final int size) {
		// Sizes below 1 are rejected; any positive value is returned unchanged.
		if (size < 1) {
			throw new RuntimeException("Invalid size");
		}
		return size;
	}

	public void setColumnTypeAdapter(IDescriptionCustomizer adapter) {
		columnTypeAdapter = adapter;
	}

	public void setCustomAdapter(IDescriptionCustomizer customAdapter) {
		this.customAdapter = customAdapter;
	}

	@Override
	public boolean hasColumnTypeAdapter() {
		return columnTypeAdapter != null;
	}

	@Override
	public boolean hasCustomAdapter() {
		return customAdapter != null;
	}

	@Override
	public String convertBaseOnCustomAdapter(final String content) {
		// Without a customizer the content passes through unchanged.
		return customAdapter != null ? customAdapter.customize(content)
				: content;
	}

	@Override
	public String convertBaseOnColumnTypeAdapter(final String content) {
		return columnTypeAdapter != null ? columnTypeAdapter.customize(content)
				: content;
	}

}
