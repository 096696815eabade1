/*
 * Exposes one inner join's table and its left and right columns, as stored by Query.
 */
package com.fendavan.es.common.db.query;

import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.ITableColumn;

public interface IInnerJoin {
	public ITable getTable();
	public ITableColumn getLeftAttribute();
	public ITableColumn getRightAttribute();
}
