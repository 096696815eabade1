package com.fendavan.es.android.application;

import com.fendavan.es.common.util.KeyValueList;

/**
 * 
 * Describes the way to access, change and retrieve the local preferences.
 * 
 */
public interface IPreferencesAdapter {
	/**
	 * 
	 * Saves the preferences.
	 * 
	 * @param preferences
	 *            the list of preferencies
	 */
	public void save(KeyValueList preferences);

	/**
	 * 
	 * Retrieves the current value of the preferences.
	 * 
	 * @return the list of preferencies
	 */
	public KeyValueList getPreferences();
}
