/*
 * Tells the configured GCM server to register or drop a device id and keeps GCMRegistrar's
 * registered-on-server flag in step with the answer. register and unregister both go through post,
 * which sends the action name and the id as a POST form and reduces the outcome to a boolean. Both
 * show their progress or result to the user through BaseCommonUtilities.displayMessage.
 */
package com.fendavan.es.streaming.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.fendavan.es.android.http.HttpRequest;
import com.fendavan.es.common.http.RequestMethod;
import com.fendavan.es.common.streaminglibrary.R;
import com.fendavan.es.streaming.app.BaseStreamingApplication;
import com.fendavan.es.streaming.app.ConfigGateway;

/**
 * Records this device's GCM registration id on the app's server, or drops it.
 */
public final class BaseServerUtilities {

	private static final String TAG = "Streaming";
	private static final String PARAM_REG_ID = "regId";
	private static final String PARAM_ACTION = "action";
	private static final String ACTION_REGISTER = "register";
	private static final String ACTION_UNREGISTER = "unregister";

	/**
	 * Records the id on the server; true when the server took it.
	 */
	public static boolean register(BaseStreamingApplication app, Context context, String regId) {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		BaseCommonUtilities.displayMessage(context, context.getString(R.string.server_registering));
		// The flag is set only when post reports success; after a failure it keeps whatever value
		// it had.
		if (post(ACTION_REGISTER, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			BaseCommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
			return true;
		}
		BaseCommonUtilities.displayMessage(context, context.getString(R.string.server_register_error));
		return false;
	}

	/**
	 * Drops the id from the server.
	 */
	public static void unregister(BaseStreamingApplication app, Context context, String regId) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		// The flag is cleared only once the server accepted the unregister; on failure it stays as
		// it was.
		if (post(ACTION_UNREGISTER, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			BaseCommonUtilities.displayMessage(context, context.getString(R.string.server_unregistered));
		} else {
			BaseCommonUtilities.displayMessage(context, context.getString(R.string.server_unregister_error));
		}
	}

	/**
	 * A new request is built on each call, against the URL read from ConfigGateway.config at that
	 * moment.
	 */
	private static boolean post(String action, String regId) {
		HttpRequest request = new HttpRequest(ConfigGateway.config.getGCMUrlFendavan());
		request.addParam(PARAM_ACTION, action);
		request.addParam(PARAM_REG_ID, regId);
		try {
			request.execute(RequestMethod.POST);
			// Only status 200 counts as success; any other code, or any exception (logged), gives
			// false, so callers never see an exception.
			return request.getResponseCode() == java.net.HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "GCM server request failed", e);
			return false;
		}
	}
}
