/*
 * Holds one process-wide BaseStreamingApplication in a static field that is set and read through
 * static accessors; it stays null until setApp is called.
 */
package com.fendavan.es.streaming.application;

import com.fendavan.es.streaming.app.BaseStreamingApplication;

public class ApplicationHolder {

	private static BaseStreamingApplication app;


	public static BaseStreamingApplication getApp() {
		return app;
	}

	public static void setApp(BaseStreamingApplication app) {
		ApplicationHolder.app = app;
	}



}
