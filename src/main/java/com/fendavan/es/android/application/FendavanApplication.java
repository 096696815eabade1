/*
 * Application base that holds process-wide session state: logged user, versions, database update
 * flags, current activity and working configuration. It reads settings from a Properties object
 * that starts empty and can be filled through the object returned by getProperties(). Required
 * keys throw RuntimeException when blank, while others fall back to defaults. Preferences go
 * through the adapter from getPreferencesAdapter: getPreferences loads the list lazily,
 * loadPreferences seeds missing keys from the properties, and save writes a list back.
 * saveAplicationVersion only works after setWorkingConfiguration has been called.
 */
package com.fendavan.es.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fendavan.es.android.db.AppPreferencesAdapter;
import com.fendavan.es.common.util.KeyValue;
import com.fendavan.es.common.util.KeyValueList;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 *
 * Application pointer that maintains the name of the application, the user
 * logged in and the database version read either form the database and the
 * application itself.
 *
 */
public abstract class FendavanApplication extends Application implements IPropertiesKey {
	public abstract int getJSONRowSizeValue();

	private static final String DEFAULT_PACKAGING_PRODUCTION = "true";

	private String loggedUserName;
	private String loggedUserPassword;
	private String currentDataBaseVersion;
	private String applicationVersion;
	private boolean dbUpdateRequired = false;
	private boolean dbUpdateDone = false;
	private String mainWebServiceUrl;
	/**
	 * Empty until filled through getProperties(); every property getter below reads from it.
	 */
	private Properties properties = new Properties();
	private Activity cuttentActivity;
	private BaseWorkingConfig workingConfig = null;
	/**
	 * Starts empty, so the first getPreferences call replaces it with the adapter's list.
	 */
	private KeyValueList preferencies = new KeyValueList();

	/**
	 * 
	 * @return the maximum number of records
	 */
	public abstract int getRecordLimit();

	/**
	 * 
	 * @return the maximum amount of rows to insert when performing a bulk insert
	 */
	public abstract int getBulkInsertMaxSize();

	public String getLoggedUserName() {
		return loggedUserName;
	}

	public void setLoggedUserName(String loggedUserName) {
		this.loggedUserName = loggedUserName;
	}

	public String getLoggedUserPassword() {
		return loggedUserPassword;
	}

	public void setLoggedUserPassword(String loggedUserPassword) {
		this.loggedUserPassword = loggedUserPassword;
	}

	public String getCurrentDataBaseVersion() {
		return currentDataBaseVersion;
	}

	public void setCurrentDataBaseVersion(String dataBaseVersion) {
		this.currentDataBaseVersion = dataBaseVersion;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getTargetDataBaseVersion() {
		String targetDBVersion = properties.getProperty(TARGET_DB_VERSION);

		// A missing or whitespace-only value is treated as undefined and stops the caller with an
		// unchecked exception.
		if (targetDBVersion == null || targetDBVersion.trim().length() == 0) {
			throw new RuntimeException("The target data base version is not defined in the properties file");
		}

		return targetDBVersion;
	}

	public int getMaxNumberLoginIntent() {
		// Defaults to 3 when the key is absent; non-numeric text throws NumberFormatException.
		return Integer.parseInt(properties.getProperty(MAX_INTENT_FOR_LOGGIN, "3"));
	}

	public String getApplicationName() {
		String applicationName = properties.getProperty(APPLICATION_NAME);

		if (applicationName == null || applicationName.trim().length() == 0) {
			throw new RuntimeException("The application name is not defined in the properties file");
		}

		return applicationName;
	}

	public File getStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	public boolean isDbUpdateRequired() {
		return dbUpdateRequired;
	}

	public void setDbUpdateRequired(boolean value) {
		this.dbUpdateRequired = value;
	}

	public String getMainWebServiceUrl() {
		// setMainWebServiceUrl must have been called first, since trim on a null field throws
		// NullPointerException.
		return mainWebServiceUrl.trim();
	}

	public void setMainWebServiceUrl(String mainWebServiceUrl) {
		this.mainWebServiceUrl = mainWebServiceUrl;
	}

	public boolean isDbUpdateDone() {
		return dbUpdateDone;
	}

	public void setDbUpdateDone(boolean dbUpdateDone) {
		this.dbUpdateDone = dbUpdateDone;
	}

	public Activity getCuttentActivity() {
		return cuttentActivity;
	}

	public void setCuttentActivity(Activity cuttentActivity) {
		this.cuttentActivity = cuttentActivity;
	}

	public boolean isAProductionPackaging() {
		// With no key this defaults to production; any value other than a case-insensitive "true"
		// means development, so "yes" gives false.
		return Boolean.parseBoolean(getProperties().getProperty(PACKAGING_TYPE, DEFAULT_PACKAGING_PRODUCTION));
	}

	public int getHistorySizeInDays() throws NoHistoryCleanupException {
		int result = 0;

		try {
			String property = getProperties().getProperty(HISTORY_SIZE_IN_DAYS);

			// A missing key passes null here, and parseInt then throws NumberFormatException,
			// which the catch below converts.
			result = Integer.parseInt(property);

			if (result < 1) {
				throw new NoHistoryCleanupException();
			}
		} catch (Exception e) {
			throw new NoHistoryCleanupException();
		}

		return result;
	}

	public String getSynchronizationUrlForDevelopment() {
		return getProperties().getProperty(SYNCHRONIZATION_URL_FOR_DEVLOPMENT);
	}

	public String getSynchronizationUrlForProduction() {
		return getProperties().getProperty(SYNCHRONIZATION_URL_FOR_PRODUCTION);
	}

	public String getDefaultWsUrl() {
		String result = null;

		// Either branch may return null when the chosen URL key is not in the properties.
		if (isAProductionPackaging()) {
			result = getSynchronizationUrlForProduction();
		} else {
			result = getSynchronizationUrlForDevelopment();
		}

		return result;
	}

	public String getImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public IPreferencesAdapter getPreferencesAdapter() {
		// When this returns null, save throws, and getPreferences and loadPreferences leave the
		// list untouched.
		return AppPreferencesAdapter.getInstance();
	}

	public void save(KeyValueList preferencies) throws NoPreferenciesAdapterException {
		if (getPreferencesAdapter() == null) {
			throw new NoPreferenciesAdapterException();
		}

		this.getPreferencesAdapter().save(preferencies);
	}

	public KeyValueList getPreferences() {
		// Reloads only while the cached list is null or empty; once it holds entries, the same
		// list is returned from memory.
		if (getPreferencesAdapter() != null && (this.preferencies == null || this.preferencies.isEmpty())) {
			this.preferencies = getPreferencesAdapter().getPreferences();
		}

		return this.preferencies;
	}

	public void loadPreferences(ArrayList<String> keys) {
		if (getPreferencesAdapter() != null) {
			Iterator<String> it = keys.iterator();
			KeyValueList list = getPreferences();
			String pref;

			while (it.hasNext()) {
				pref = it.next();

				// Keys already present keep their stored values; a missing key is seeded from the
				// properties, with a null value when that property is absent too.
				if (!(list.containts(pref))) {
					list.add(new KeyValue(pref, properties.get(pref)));
				}
			}

			try {
				// A missing adapter is ignored, so the seeded list then lives only in memory.
				this.save(list);
			} catch (NoPreferenciesAdapterException ex) {
			}
		}
	}

	public BaseWorkingConfig getWorkingConfiguration() {
		return this.workingConfig;
	}

	public void setWorkingConfiguration(BaseWorkingConfig workingConfig) {
		this.workingConfig = workingConfig;
	}

	public void saveAplicationVersion() {
		// Any exception is swallowed, including the NullPointerException raised when no working
		// configuration is set, so the version may silently go unsaved.
		try {
			this.workingConfig.setApplicationversion(this.getApplicationVersion());
			this.workingConfig.save();
		} catch (Exception ex) {
		}
	}
}
