package com.fendavan.es.android.communication.helper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class OnLineHelper {

	public static boolean isOnline(ConnectivityManager cm) {
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
