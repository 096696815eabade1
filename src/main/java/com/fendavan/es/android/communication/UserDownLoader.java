/*
 * Asks the main web service to check the logged-in user and returns its JSON reply as string
 * pairs. The constructor copies the service URL, credentials, database version and application
 * version from the application object. checkUser then validates the settings and builds the
 * request from the identification parameters, the check action, an optional download-all flag and
 * the request location, and sends it. setCompleteDownload must be called before checkUser for the
 * flag to be sent.
 */
package com.fendavan.es.android.communication;

import android.app.Activity;

import com.fendavan.es.android.application.FendavanApplication;
import com.fendavan.es.android.application.process.UserUpdateRequestLocation;
import com.fendavan.es.common.http.NameValue;

import java.util.ArrayList;
import java.util.Hashtable;

public class UserDownLoader extends BaseWS {

	private static final String	LOCATION_KEY			= "user_check_location";
	private static final String	LOCATION_VALUE_LOGIN	= "login";
	private static final String	LOCATION_VALUE_SYNCHRO	= "synchro";

	private String				url						= null;
	private UserUpdateRequestLocation	requestLocation;
	private boolean				completeDownload		= false;

	public UserDownLoader(Activity context, UserUpdateRequestLocation location) {
		super(context);

		FendavanApplication app = (FendavanApplication) context.getApplication();
		url = app.getMainWebServiceUrl();
		requestLocation = location;

		setUser(app.getLoggedUserName());
		setPassword(app.getLoggedUserPassword());
		setDBVersion(app.getCurrentDataBaseVersion());
		setApplicationVersion(app.getApplicationVersion());
	}

	/**
	 * Location LOGIN or SYNCHRO adds a location parameter; any other value adds none.
	 */
	private ArrayList<NameValue> builUserCheckParam() {
		ArrayList<NameValue> wsParams = buildIdentificationParam();
		wsParams.add(new NameValue(ACTION_KEY, ACTION_VALUE_CHECK_USER));
		if (completeDownload) {
			wsParams.add(new NameValue(PARAM_USER_CHECK_DOWNLOAD_ALL, ONE));
		}

		// requestLocation is non-null here because checkUser runs checkRequiredSetting before
		// building parameters, and switching on null would throw.
		switch (requestLocation) {
			case LOGIN:
				wsParams.add(new NameValue(LOCATION_KEY, LOCATION_VALUE_LOGIN));
				break;
			case SYNCHRO:
				wsParams.add(new NameValue(LOCATION_KEY, LOCATION_VALUE_SYNCHRO));
				break;
			default:
				break;
		}

		return wsParams;
	}

	public Hashtable<String, String> checkUser() throws Exception {
		checkRequiredSetting();

		Hashtable<String, String> result = new Hashtable<String, String>();
		// When offline, no request is sent and an empty table is returned.
		if (isOnline()) {
			ArrayList<NameValue> wsParams = builUserCheckParam();
			String response = getDataFromFendavanWebService(url, wsParams);
			filterError(response);
			parseJSONTo(response, result);
		}
		return result;
	}

	@Override
	protected void checkRequiredSetting() {
		super.checkRequiredSetting();
		if (requestLocation == null) {
			throw new RuntimeException("Request location must be defined");
		}
	}

	public void setCompleteDownload(boolean completeDownload) {
		this.completeDownload = completeDownload;
	}

}
