/*
 * Sends a JSON array to the main web service as an upload-user action and returns the parsed reply
 * as string pairs. The URL, credentials and versions come from the application object at
 * construction. uploadUser checks that content is set, then, only when online, sends the
 * identification parameters, the action, and the array serialized with toString as the data
 * parameter.
 */
package com.fendavan.es.android.communication;

import android.app.Activity;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.common.http.NameValue;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

public class UserUpLoader extends BaseWS {

	private String		url	= null;
	private JSONArray	content;

	public UserUpLoader(Activity context, JSONArray content) {
		super(context);

		FendavanApplication app = (FendavanApplication) context.getApplication();
		url = app.getMainWebServiceUrl();
		this.content = content;

		setUser(app.getLoggedUserName());
		setPassword(app.getLoggedUserPassword());
		setDBVersion(app.getCurrentDataBaseVersion());
		setApplicationVersion(app.getApplicationVersion());
	}

	private ArrayList<NameValue> builUserUploadParam() {
		ArrayList<NameValue> wsParams = buildIdentificationParam();
		wsParams.add(new NameValue(ACTION_KEY, ACTION_VALUE_UPLOAD_USER));
		wsParams.add(new NameValue(DATA, content.toString()));
		return wsParams;
	}

	public Hashtable<String, String> uploadUser() throws Exception {
		// Runs before any parameter is built, since builUserUploadParam calls toString on content.
		checkRequiredSetting();

		Hashtable<String, String> result = new Hashtable<String, String>();
		// Offline, the result stays an empty table.
		if (isOnline()) {
			ArrayList<NameValue> wsParams = builUserUploadParam();
			String response = getDataFromFendavanWebService(url, wsParams);
			filterError(response);
			parseJSONTo(response, result);
		}
		return result;
	}

	@Override
	protected void checkRequiredSetting() {
		super.checkRequiredSetting();
		if (content == null) {
			throw new RuntimeException("Request content must be defined");
		}
	}

}
