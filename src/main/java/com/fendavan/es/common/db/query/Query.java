/*
 * Holds the parts of one SELECT: the field list, the FROM table, the criteria, the ordering, any
 * inner joins and an optional limit. Fields, criteria and ordering start as empty objects, so
 * callers can fill them in place through the getters. The FROM table and the limit stay null until
 * set. Setters replace the whole part rather than merging into it.
 */
package com.fendavan.es.common.db.query;

import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.ITableColumn;

import java.util.Enumeration;
import java.util.Vector;

public class Query {
	
	private QueryFields field = new QueryFields();
	private ITable from;
	private OrderBy orderBy = new OrderBy();
	private QueryCriterias criteria = new QueryCriterias();
	private Vector<IInnerJoin> innerJoins = new Vector<IInnerJoin>();
	private QueryLimit limit;
	
	public Query() {
	}
	
	public QueryFields getQueryFields(){
		return this.field;
	}

	public void setQueryFields(QueryFields field) {
		this.field = field;
	}

	public ITable getFromTable(){
		return this.from;
	}

	public void setFromTable(ITable from) {
		this.from = from;
	}

	public QueryCriterias getQueryCriterias(){
		return this.criteria;
	}

	public void setQueryCriterias(QueryCriterias criteria) {
		this.criteria = criteria;
	}

	public OrderBy getOrderBys(){
		return this.orderBy;
	}

	public void setOrderBys(OrderBy orderBy) {
		this.orderBy = orderBy;
	}
	
	/**
	 * Joins accumulate in call order and cannot be removed; getInnerJoins walks them in that same
	 * order.
	 */
	public void addInnerJoin(ITable table, ITableColumn leftAttribute, ITableColumn rightAttribute){
		innerJoins.addElement(new InnerJoin(table, leftAttribute, rightAttribute));		
	}
	
	public Enumeration<IInnerJoin> getInnerJoins(){
		return innerJoins.elements();
	}

	public QueryLimit getLimit(){
		return this.limit;
	}

	public void setLimit(QueryLimit limit) {
		this.limit = limit;
	}

	
	/**
	 * A non-static inner class, so each instance is tied to the Query that created it; it only
	 * stores the three constructor arguments.
	 */
	class InnerJoin implements IInnerJoin{

		private ITable table;
		private ITableColumn leftAttribute;
		private ITableColumn rightAttribute;

		public InnerJoin(ITable table, ITableColumn leftAttribute, ITableColumn rightAttribute) {
			this.table = table;
			this.leftAttribute = leftAttribute;
			this.rightAttribute = rightAttribute;
		}

		public ITable getTable() {
			return table;
		}
		
		public ITableColumn getLeftAttribute() {
			return leftAttribute;
		}

		public ITableColumn getRightAttribute() {
			return rightAttribute;
		}
		
	}
}
