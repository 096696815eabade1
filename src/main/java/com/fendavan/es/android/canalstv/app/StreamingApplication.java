/*
 * Application subclass whose only added behaviour is logging its creation. InitApplication casts
 * getApplication() to this type.
 */
package com.fendavan.es.android.canalstv.app;

import android.util.Log;

import com.fendavan.es.streaming.app.BaseStreamingApplication;

public class StreamingApplication extends BaseStreamingApplication
{
	public static final String TAG = "Streaming";

	/**
	 * Constructor por defecto
	 */
	public StreamingApplication()
	{
		super();
		Log.i("Streaming", "StreamingApp creation");
	}


}
