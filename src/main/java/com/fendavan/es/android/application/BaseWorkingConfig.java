/*
 * Caches the working settings in the key/value list obtained from the application and writes them
 * back through the application's preferences adapter. Each has/get pair rereads the list entry.
 * The has method copies the stored value into its field, or resets the field to empty or zero, and
 * reports whether a non-blank value exists. The get method calls has and returns the field.
 * Setters change the field and add or replace the list entry in memory only, so nothing persists
 * until save() is called. The exception is the imei, which the constructor stores and saves at
 * once.
 */
package com.fendavan.es.android.application;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fendavan.es.common.util.KeyValue;
import com.fendavan.es.common.util.KeyValueList;

import java.util.Date;

/***
 * 
 * Represents the working configuration of the application, kept in the local
 * preferences: imei, data base version, application version, web service urls
 * and last synchronization date.
 * 
 */
public abstract class BaseWorkingConfig {
	private FendavanApplication app;
	/**
	 * Same object that app.getPreferences() returned, so entries changed here are visible through
	 * the application as well.
	 */
	private KeyValueList preferencies;
	private String imei;
	private String dbVersion = "";
	private String appVersion = "";
	private String externalUrl = "";
	private String internalUrl = "";
	private long lastSyncDate = 0L;

	public BaseWorkingConfig(FendavanApplication app) {
		this.app = app;
		preferencies = app.getPreferences();
		// Must follow the assignment of preferencies, because setImei writes into that list and
		// saves it.
		setImei();
	}

	public FendavanApplication getApplication() {
		return app;
	}

	public String getImei() {
		return imei;
	}

	private void setImei() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Read from the device on every construction, overwriting whatever imei was stored before.
		imei = tm.getDeviceId();

		KeyValue kv = preferencies.get(IBasePreferencies.PREF_IMEI);

		if (kv == null) {
			kv = new KeyValue(IBasePreferencies.PREF_IMEI, imei);
			preferencies.add(kv);
		} else {
			kv.setValue(imei);
		}

		save();
	}

	public KeyValueList getPreferencies() {
		return preferencies;
	}

	/**
	 * True only when the key is present, its value is non-null and its text is non-blank; a value
	 * of "  " gives false.
	 */
	protected boolean keyContentExists(String key) {
		return preferencies.containts(key) && preferencies.get(key).getValue() != null
				&& preferencies.get(key).getValue().toString().trim().length() != 0;
	}

	public boolean hasLastSyncDate() {
		boolean result = false;

		if (keyContentExists(IBasePreferencies.PREF_LAST_SYNC_DATE)) {
			// The stored text must be a decimal count of milliseconds, as written by
			// setLastSyncDate from a long; other text throws NumberFormatException.
			lastSyncDate = Long.parseLong(preferencies.get(IBasePreferencies.PREF_LAST_SYNC_DATE).getValue().toString());
			result = true;
		} else {
			// Reset so that getLastSyncDate returns new Date(0) when nothing usable is stored.
			lastSyncDate = 0;
		}

		return result;
	}

	public Date getLastSyncDate() {
		this.hasLastSyncDate();
		return new Date(lastSyncDate);
	}

	public void setLastSyncDate(Date configDate) {
		// Kept as milliseconds, the same form hasLastSyncDate parses back; the list is changed
		// only in memory until save() is called.
		this.lastSyncDate = configDate.getTime();
		KeyValue kv = preferencies.get(IBasePreferencies.PREF_LAST_SYNC_DATE);

		if (kv == null) {
			kv = new KeyValue(IBasePreferencies.PREF_LAST_SYNC_DATE, lastSyncDate);
			preferencies.add(kv);
		} else {
			kv.setValue(lastSyncDate);
		}
	}

	public boolean hasDBversion() {
		boolean result = false;

		if (keyContentExists(IBasePreferencies.PREF_DB_VERSION)) {
			// we verify the content of the value of the key.
			dbVersion = preferencies.get(IBasePreferencies.PREF_DB_VERSION).getValue().toString();
			result = true;
		} else {
			// Cleared so that a removed or blank entry does not leave an earlier value in the
			// field.
			dbVersion = "";
		}

		return result;
	}

	public String getDBversion() {
		this.hasDBversion();
		return dbVersion;
	}

	/**
	 * Like the other setters, this does not save; call save() afterwards to persist it.
	 */
	public void setDBversion(String dbVersion) {
		this.dbVersion = dbVersion;
		KeyValue kv = preferencies.get(IBasePreferencies.PREF_DB_VERSION);

		if (kv == null) {
			kv = new KeyValue(IBasePreferencies.PREF_DB_VERSION, this.dbVersion);
			preferencies.add(kv);
		} else {
			kv.setValue(this.dbVersion);
		}
	}

	public boolean hasApplicationversion() {
		boolean result = false;

		if (keyContentExists(IBasePreferencies.PREF_APP_VERSION)) {
			// we verify the content of the value of the key.
			appVersion = preferencies.get(IBasePreferencies.PREF_APP_VERSION).getValue().toString();
			result = true;
		} else {
			appVersion = "";
		}

		return result;
	}

	public String getApplicationversion() {
		this.hasApplicationversion();
		return appVersion;
	}

	public void setApplicationversion(String appVersion) {
		this.appVersion = appVersion;
		KeyValue kv = preferencies.get(IBasePreferencies.PREF_APP_VERSION);

		if (kv == null) {
			kv = new KeyValue(IBasePreferencies.PREF_APP_VERSION, this.appVersion);
			preferencies.add(kv);
		} else {
			kv.setValue(this.appVersion);
		}
	}

	public boolean hasExternalWSUrl() {
		boolean result = false;

		if (keyContentExists(IBasePreferencies.PREF_PROD_EXTERNAL_WS_URL)) {
			// we verify the content of the value of the key.
			externalUrl = preferencies.get(IBasePreferencies.PREF_PROD_EXTERNAL_WS_URL).getValue().toString();
			result = true;
		} else {
			externalUrl = "";
		}

		return result;
	}

	public String getExternalWSUrl() {
		this.hasExternalWSUrl();
		return externalUrl;
	}

	public void setExternalWSUrl(String value) {
		this.externalUrl = value;
		KeyValue kv = preferencies.get(IBasePreferencies.PREF_PROD_EXTERNAL_WS_URL);

		if (kv == null) {
			kv = new KeyValue(IBasePreferencies.PREF_PROD_EXTERNAL_WS_URL, this.externalUrl);
			preferencies.add(kv);
		} else {
			kv.setValue(this.externalUrl);
		}
	}

	public boolean hasInternalWSUrl() {
		boolean result = false;

		if (keyContentExists(IBasePreferencies.PREF_PROD_INTERNAL_WS_URL)) {
			// we verify the content of the value of the key.
			internalUrl = preferencies.get(IBasePreferencies.PREF_PROD_INTERNAL_WS_URL).getValue().toString();
			result = true;
		} else {
			internalUrl = "";
		}

		return result;
	}

	public String getInternalWSUrl() {
		this.hasInternalWSUrl();
		return internalUrl;
	}

	public void setInternalWSUrl(String value) {
		this.internalUrl = value;
		KeyValue kv = preferencies.get(IBasePreferencies.PREF_PROD_INTERNAL_WS_URL);

		if (kv == null) {
			kv = new KeyValue(IBasePreferencies.PREF_PROD_INTERNAL_WS_URL, this.internalUrl);
			preferencies.add(kv);
		} else {
			kv.setValue(this.internalUrl);
		}
	}

	public void save() {
		// A missing adapter is ignored, so the changes stay only in memory.
		try {
			app.save(preferencies);
		} catch (NoPreferenciesAdapterException ex) {
		}
	}
}
