package com.fendavan.es.streaming.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for push messaging.
 */
public abstract class BaseCommonUtilities
{
	// Google project id
	public static final String SENDER_ID_MICANALX = "YOUR_SENDER_ID_MICANALX";
	// Google project id	
	public static final String SENDER_ID_MICANALSTV = "YOUR_SENDER_ID_MICANALSTV";
	// Google project id	
	public static final String SENDER_ID_ASTROTV = "YOUR_SENDER_ID_ASTROTV";
	// Google project id	
	public static final String SENDER_ID_GLOBAL = "YOUR_SENDER_ID_GLOBAL";
	// Google project id
	public static final String SENDER_ID_MICANALXTV = "YOUR_SENDER_ID_MICANALXTV";

	/**
	 * Log tag.
	 */
	public static final String TAG = "Streaming";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.fendavan.es.android.streaming.app.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message)
	{
		// Receivers must register for DISPLAY_MESSAGE_ACTION and read the text from the
		// EXTRA_MESSAGE extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// This is an ordinary broadcast, so any receiver registered for this action gets it. With
		// no receiver registered, the message is silently dropped.
		context.sendBroadcast(intent);
	}
}
