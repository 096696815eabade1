/*
 * Produces ListableObject rows for the given query criteria and ordering.
 */
package com.fendavan.es.common.db.model;

import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.QueryCriterias;

import java.util.ArrayList;

public interface IListable {
	ArrayList<ListableObject> list(QueryCriterias criterias, OrderBy orderBy);
}
