/*
 * Source for ListableExtractor: it names the table and the id and description columns to select,
 * runs the built query, and loads the object behind a listed item.
 */
package com.fendavan.es.android.db;

import com.fendavan.es.common.db.model.IColumn;
import com.fendavan.es.common.db.model.ITable;
import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.query.Query;

public interface IExtractable
{
	public ITable getTable();

	public IColumn getFieldForId();

	public IColumn getFieldForDescription1();

	public IColumn getFieldForDescription2();

	public Object load(ListableObject listableObject);

	public QueryResult extract(Query query);
}
