package com.fendavan.es.android.geolocation;

import android.content.Context;

/**
 * This interface is used to carry on configuration on the GPS devices
 */
public interface ILocationConfig {

	/**
	 * These two values are the Android provider names and are passed to LocationManager unchanged.
	 */
	public static final String PROVIDER_NETWORK = "network";
	public static final String PROVIDER_GPS = "gps";
	/**
	 * Not an Android provider. LocationHelper turns it into gps plus network, and the equals check
	 * is case-sensitive.
	 */
	public static final String PROVIDER_BOTH = "BOTH";

	/**
	 * The context from where call is launched
	 * 
	 * @return an instance of the Context object.
	 */
	public Context getContext();

	/**
	 * Set the minimum time interval for notifications, in milliseconds. This
	 * field is only used as a hint to conserve power, and actual time between
	 * location updates may be greater or lesser than this value.
	 * 
	 * @return the minimum time interval for notifications, in milliseconds
	 */
	public int getMinTime();

	/**
	 * Set the minimum distance interval for notifications, in meters (m).
	 * 
	 * @return the distance time interval for notifications, in meters (m)
	 */
	public float getMinDistance();

	/**
	 * Is the time out needed for getting the location?
	 * 
	 * @return the time out to wait before it always retrieves the last one that
	 *         could be found.
	 */
	public int getTimeOut();

	/**
	 * The service provider could be supplied, GPS or Network
	 * 
	 * @return the service provider to use for retrieving the location
	 */
	public String getProvider();

	/**
	 * Indicates if a warning dialog must be shown to the user when the GPS
	 * isn't activated
	 * 
	 * @return the value to show a warning to the user.
	 */
	public boolean isWarningProvider();

}
