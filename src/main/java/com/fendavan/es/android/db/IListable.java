/*
 * Lists items as ListableObject entries matching the given criteria, in the given order.
 */
package com.fendavan.es.android.db;

import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.QueryCriterias;

import java.util.ArrayList;

public interface IListable
{
	public ArrayList<ListableObject> list(QueryCriterias queryCriterias, OrderBy orderBy);
}
