/*
 * Turns a sync batch whose lines are JSON arrays of objects into a DataContainer. The batch's
 * table name picks a header array from the parser's header map, and those headers become the
 * container's columns. Each JSON object becomes one row, holding the object's string values in
 * header order.
 */
package com.fendavan.es.android.sync;

import com.fendavan.es.common.parser.BaseParser;
import com.fendavan.es.common.parser.DataContainer;
import com.fendavan.es.common.synchronization.IDataBatch;
import com.fendavan.es.common.synchronization.SynchronizationException;

import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseAndroidParser extends BaseParser{

	public BaseAndroidParser() {
		super();
	}

	public DataContainer readData(IDataBatch block) throws SynchronizationException {
		String table = block.getTableName();
		// The lookup key is the lowercased table name, so the map's keys must be lowercase for a
		// table to be found.
		String headers[] = getHeaders().get(table.toLowerCase());
		DataContainer container = new DataContainer();
		//--- Building headers
		for(String h : headers){
			container.addHeader(h);
		}
		//--- Parsing lines
		Enumeration<String> i =  block.getLines();
		while(i.hasMoreElements()){
			try{
				String content = i.nextElement();
				// Each line must be a whole JSON array. Bad JSON, or an element that is not an
				// object, ends in the outer catch and fails the whole batch.
				JSONArray jsonArray = new JSONArray(content);
				int numRecords = jsonArray.length();
				for(int curRecord = 0; curRecord < numRecords; curRecord++){
					Vector<String> line = container.provideNewLine();
				JSONObject jo = jsonArray.getJSONObject(curRecord);
				int length = headers.length;
				// Cells follow header order, not JSON key order. With headers {"id","name"} and
				// the object {"name":"x","id":"7"}, the row is ["7","x"], and keys not in the
				// headers are ignored.
				for (int i1=0; i1<length; i1++)
				{
					String h = headers[i1];
					try {
						String value = jo.getString(h);
						line.add(value);
					} catch (JSONException e) {
						// A missing key aborts the read instead of leaving an empty cell.
						throw new SynchronizationException("Error getting the value for the header :\""+h+"\"",e);
					}
				}
				}
			} catch (JSONException e) {
				throw new SynchronizationException("Error parsing data " + " :", e, block);
			}
		}

		return container;
	}
	
}
