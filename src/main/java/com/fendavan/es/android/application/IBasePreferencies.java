/*
 * Key strings under which BaseWorkingConfig stores its values in the preferences list; renaming
 * one leaves values saved under the old key unread.
 */
package com.fendavan.es.android.application;

/**
 * 
 * Keys of the local preferences.
 * 
 */
public interface IBasePreferencies {
	public static final String PREF_IMEI = "imei";

	public static final String PREF_DB_VERSION = "db.version";
	public static final String PREF_PROD_EXTERNAL_WS_URL = "prod.external.ws.url";
	public static final String PREF_PROD_INTERNAL_WS_URL = "prod.internal.ws.url";
	public static final String PREF_APP_VERSION = "app.version";
	public static final String PREF_LAST_SYNC_DATE = "last.sync.date";
}
