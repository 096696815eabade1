/*
 * Collects a query's column list in insertion order, each entry an IQueryField that gives a name
 * and, optionally, an alias. The add methods return this so calls can be chained, and take either
 * a bare column or a table plus column, joined as "table.column". Readers then walk the entries
 * through getFields and countFields.
 */
package com.fendavan.es.common.db.query;

import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;

import java.util.Enumeration;
import java.util.Vector;

public class QueryFields {
	public static final String EMPTY_STRING = "";
	
	private static final String STRING_POINT = ".";
	private Vector<IQueryField> fields;
	public QueryFields() {
		this.fields = new Vector<IQueryField>();
	}
	/**
	 * For a table named orders and a column id the stored name is "orders.id"; neither part is
	 * quoted or escaped.
	 */
	public QueryFields addField(ITable table, IColumn fieldName) {
		this.fields.addElement(new BaseField(table.getName() + STRING_POINT + fieldName.getName()));
		return this;
	}
	public QueryFields addField(IColumn fieldName) {
		this.fields.addElement(new BaseField(fieldName.getName()));
		return this;
	}
	public QueryFields addAliasedField(ITable table, IColumn fieldName, String alias) {
		this.fields.addElement(new AliasField(table.getName() + STRING_POINT	+ fieldName.getName(), alias));
		return this;
	}
	public QueryFields addAliasedField(IColumn fieldName, String alias) {
		this.fields.addElement(new AliasField(fieldName.getName(), alias));
		return this;
	}
	public int countFields() {
		return this.fields.size();
	}
	public Enumeration<IQueryField> getFields() {
		return this.fields.elements();
	}

	/**
	 * Entry without an alias: hasAnAlias is false and getFieldAlias gives EMPTY_STRING, so callers
	 * should test hasAnAlias rather than the alias text.
	 */
	class BaseField implements IQueryField {
		String name;
		
		public BaseField(String column) {
			this.name = column;
		}
		@Override
		public String getFieldName() {
			return this.name;
		}
		@Override
		public boolean hasAnAlias() {
			return false;
		}
		@Override
		public String getFieldAlias() {
			return EMPTY_STRING;
		}
	}
	/**
	 * Keeps the full field name from BaseField and adds an alias; hasAnAlias reports true even
	 * when the alias passed in is empty.
	 */
	class AliasField extends QueryFields.BaseField {
		String alias;
		public AliasField(String column, String alias) {
			super(column);
			this.alias = alias;
		}
		
		public boolean hasAnAlias() {
			return true;
		}
		public String getFieldAlias() {
			return this.alias;
		}
	}
}
