package com.fendavan.es.android.canalstv.app.gcm;

import com.fendavan.es.streaming.gcm.BaseCommonUtilities;

public class CommonUtilities extends BaseCommonUtilities {
	public static final String EXTRA_MESSAGE = "message";
	public static final String PACKAGE_NAME = "com.fendavan.es.streaming.app";
	  
	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.fendavan.es.android.canalstv.app.DISPLAY_MESSAGE";
	/**
	 * URL of the server used to register the GCM Token for this Device
	 */
	public static final String URL_GCM_FENDAVAN = "http://gcm.example/web/ws/regId";
	/**
	 * Google Cloud Messaging Project ID
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
}
