/*
 * Collects ORDER BY entries in the order they are added. Each entry is a column name, optionally
 * table-qualified and wrapped in UPPER(, followed by ASC or DESC. Every public add method funnels
 * into addOrder, which builds the name string at once and stores a small ICriterion that formats
 * it on demand. hasContent turns true with the first accepted entry and never turns back.
 */
package com.fendavan.es.common.db.query;

import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;

import java.util.Enumeration;
import java.util.Vector;

public class OrderBy {

	public final static String ASCENDING_ORDER = "ASC";
	public final static String DESCENDING_ORDER = "DESC";
	private static final String STRING_POINT = ".";
	public static final String STRING_ORDER_BY = " ORDER BY ";
	public final static String STRING_SPACE = " ";
	public final static String STRING_UPPER = " UPPER(";
	
	private Vector<ICriterion> criterions = new Vector<ICriterion>();
	private boolean withContent = false;
	
	public OrderBy() {
		
	}

	public boolean hasContent() {
		return withContent;
	}
	
	public void addAscendingOrderBy(IColumn conditionalField){
		this.addOrder(conditionalField.getName(), ASCENDING_ORDER, false);
	}
	
	public void addAscendingOrderBy(IColumn conditionalField, boolean onUpperSTring){
		this.addOrder(conditionalField.getName(), ASCENDING_ORDER, onUpperSTring);
	}
	
	public void addAscendingOrderBy(ITable conditionalTable, IColumn conditionalField){	
		this.addOrder(conditionalTable.getName() + STRING_POINT + conditionalField.getName(), ASCENDING_ORDER, false);
	}
	
	public void addAscendingOrderBy(ITable conditionalTable, IColumn conditionalField, boolean onUpperSTring){	
		this.addOrder(conditionalTable.getName() + STRING_POINT + conditionalField.getName(), ASCENDING_ORDER, onUpperSTring);
	}

	public void addDescendingOrderBy(IColumn conditionalField){
		this.addOrder(conditionalField.getName(), DESCENDING_ORDER, false);		
	}
	
	public void addDescendingOrderBy(IColumn conditionalField, boolean onUpperSTring){
		this.addOrder(conditionalField.getName(), DESCENDING_ORDER, onUpperSTring);		
	}
	
	public void addDescendingOrderBy(ITable conditionalTable, IColumn conditionalField){	
		this.addOrder(conditionalTable.getName() + STRING_POINT + conditionalField.getName(), DESCENDING_ORDER, false);
	}
	
	public void addDescendingOrderBy(ITable conditionalTable, IColumn conditionalField, boolean onUpperSTring){	
		this.addOrder(conditionalTable.getName() + STRING_POINT + conditionalField.getName(), DESCENDING_ORDER, onUpperSTring);
	}
	
	/**
	 * Null or blank names are skipped without error, and hasContent is left unchanged. getName is
	 * read here, at add time, not when getSQL runs. For example, table T, column NAME, DESC and
	 * upper true give " UPPER(T.NAME) DESC", and without upper "T.NAME DESC".
	 */
	private void addOrder(final String conditionalField, final String sorting, final boolean onUpperSTring){
		if (conditionalField!=null && conditionalField.trim().length()>0){
			this.criterions.addElement(new ICriterion(){

				public String getSQL(){
					StringBuilder strb = new StringBuilder();
					
					strb.append(onUpperSTring ? STRING_UPPER : "").append(conditionalField).append(onUpperSTring ? ")" : "").append(STRING_SPACE).append(sorting);
					
					return strb.toString();
				}				
			});
			withContent = true;
		}
	}
		
	public int countOrderedFields(){
		return criterions.size();
	}
	
	/**
	 * Yields the entries one by one in insertion order; this class does not join them with commas
	 * or prepend the ORDER BY keyword.
	 */
	public Enumeration<ICriterion> getCriterions() {
		return criterions.elements();
	}
}
