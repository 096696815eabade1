package com.fendavan.es.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's settings, kept in its SharedPreferences.
 */
public class ApplicationPreferences {

	private static final String PREFERENCES_NAME = "application_preferences";

	private static ApplicationPreferences instance;

	private SharedPreferences preferences;

	private ApplicationPreferences(Application app) {
		this.preferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds the store of the given application; a later call builds it again over the same file.
	 */
	public static ApplicationPreferences buildInstance(Application app, Activity activity) {
		instance = new ApplicationPreferences(app);
		return instance;
	}

	public static ApplicationPreferences getInstance() {
		return instance;
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void delete(String key) {
		preferences.edit().remove(key).commit();
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}
}
