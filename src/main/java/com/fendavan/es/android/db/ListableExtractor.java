/*
 * Turns the rows of any IExtractable source into ListableObject items. It builds a query on the
 * source's table that selects the id column as _id and up to two description columns as _desc1 and
 * _desc2, runs it through the source, and reads each cursor row back by those aliases. The shorter
 * overloads pass null for a missing criteria or order.
 */
package com.fendavan.es.android.db;

import android.database.Cursor;

import com.fendavan.es.common.db.model.ListableObject;
import com.fendavan.es.common.db.query.OrderBy;
import com.fendavan.es.common.db.query.Query;
import com.fendavan.es.common.db.query.QueryCriterias;
import com.fendavan.es.common.db.query.QueryFields;

import java.util.ArrayList;

public class ListableExtractor
{
	private static final String ALIAS_ID = "_id";

	private static final String ALIAS_DESCRIPTION1 = "_desc1";

	private static final String ALIAS_DESCRIPTION2 = "_desc2";

	public static ArrayList<ListableObject> list(IExtractable adapter)
	{
		return list(adapter, null, null);
	}

	public static ArrayList<ListableObject> list(IExtractable adapter, QueryCriterias qc)
	{
		return list(adapter, qc, null);
	}

	public static ArrayList<ListableObject> list(IExtractable adapter, OrderBy ob)
	{
		return list(adapter, null, ob);
	}

	public static ArrayList<ListableObject> list(IExtractable adapter, QueryCriterias qc, OrderBy ob)
	{
		ArrayList<ListableObject> result = new ArrayList<ListableObject>();

		// SELECT id_users AS _id, name AS _desc1, NULL AS _desc2

		Query query = new Query();
		query.setFromTable(adapter.getTable());

		QueryFields fields = query.getQueryFields();
		fields.addAliasedField(adapter.getFieldForId(), ALIAS_ID);
		// Description columns are optional, and a null field is left out of the query.
		if (adapter.getFieldForDescription1() != null)
			fields.addAliasedField(adapter.getFieldForDescription1(), ALIAS_DESCRIPTION1);
		if (adapter.getFieldForDescription2() != null)
			fields.addAliasedField(adapter.getFieldForDescription2(), ALIAS_DESCRIPTION2);

		if (qc != null)
			query.setQueryCriterias(qc);
		if (ob != null)
			query.setOrderBys(ob);

		QueryResult qr = adapter.extract(query);
		Cursor c = qr.getCursor();
		while (c.moveToNext())
		{
			result.add(buildItem(adapter, c));
		}
		qr.closeResources();

		return result;
	}

	private static ListableObject buildItem(IExtractable adapter, Cursor c)
	{
		// The id is read as text whatever its column type.
		String id = c.getString(c.getColumnIndexOrThrow(ALIAS_ID));

		String description1 = "";
		// This must see the same null or non-null field that list saw; otherwise the alias is
		// absent and getColumnIndexOrThrow throws. An absent description becomes an empty string.
		if (adapter.getFieldForDescription1() != null)
			description1 = c.getString(c.getColumnIndexOrThrow(ALIAS_DESCRIPTION1));

		String description2 = "";
		if (adapter.getFieldForDescription2() != null)
			description2 = c.getString(c.getColumnIndexOrThrow(ALIAS_DESCRIPTION2));

		ListableObject lo = new ListableObject(adapter, id, description1, description2);
		return lo;
	}
}
