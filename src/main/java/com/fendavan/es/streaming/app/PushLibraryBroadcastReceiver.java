/*
 * Receives GCM broadcasts through the library receiver and names BaseGCM as the intent service
 * that handles them, logging that name on each request.
 */
package com.fendavan.es.streaming.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushLibraryBroadcastReceiver extends GCMBroadcastReceiver {

	public static final String TAG = "Streaming";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		Log.d(TAG, "getGCMIntentServiceClassName:com.fendavan.es.streaming.app.BaseGCM");
		return "com.fendavan.es.streaming.app.BaseGCM";
	}
}
