/*
 * Collects JSON objects for one adapter and reports whether the expected number has arrived;
 * callers add arrays with addContent, test isCompletelyLoaded, and read the objects back in
 * insertion order.
 */
package com.fendavan.es.android.communication.helper;

import com.fendavan.es.android.db.BaseComplexAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResult {

	private BaseComplexAdapter			adapter;
	private ArrayList<JSONObject>	content;
	private int							resultNumber	= -1;

	public DownloadResult(BaseComplexAdapter adapter, int number) {
		this.adapter = adapter;
		resultNumber = number;
		content = new ArrayList<JSONObject>();
	}

	public BaseComplexAdapter getAdapter() {
		return adapter;
	}

	public void addContent(JSONArray arr) {
		// An entry that is not a JSON object is printed and skipped, so it never counts toward the
		// expected number.
		for (int i = 0; i < arr.length(); i++) {
			try {
				content.add(arr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isCompletelyLoaded() {
		return resultNumber == content.size();
	}

	public Iterator<JSONObject> getContent() {
		return content.iterator();
	}

}
