package com.fendavan.es.android.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps one best location fed by a LocationListener. setConfig must be called first, or startFind
 * registers nothing.
 */
public class LocationHelper {

	private static LocationHelper instance;

	private LocationManager locationManager;
	private LocationListener listener;
	private Location location;
	private ILocationConfig config;

	/**
	 * True only after updates were registered. It guards against adding a second listener.
	 */
	boolean finding = false;

	/**
	 * This constructor registers the new object as the shared instance
	 */
	private LocationHelper() {

		// The constructor stores itself, so getInstance returns the same object afterwards.
		LocationHelper.instance = this;

	}

	/**
	 * Returns the shared instance, creating it when no previous instance
	 * exists
	 * 
	 */
	public static LocationHelper getInstance() {

		return instance != null ? instance : new LocationHelper();

	}

	/**
	 * This method will instruct the devices to track the current location
	 * continuously updating the central location variable until stopFind method
	 * is launched
	 */
	public void startFind() {

		if (!finding) {

			// Define a listener that responds to location updates
			listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location incomingLocation) {

					// The first fix seeds the stored location. Both deltas are then zero, so the
					// checks below change nothing.
					if (LocationHelper.instance.location == null) {

						LocationHelper.instance.location = incomingLocation;

					}

					// Times are in milliseconds, so a fix more than 60000 ms (one minute) newer
					// always replaces the stored one. The default placeholder has time 0, so the
					// first real fix replaces it.
					long timeDelta = incomingLocation.getTime() - LocationHelper.instance.location.getTime();

					// Smaller accuracy is better. The int cast truncates: 10.6 against 11.2 gives
					// -0.6, which becomes 0, so that fix is not taken.
					int precDelta = (int) (incomingLocation.getAccuracy() - LocationHelper.instance.location.getAccuracy());

					if (timeDelta > 60000) {

						LocationHelper.instance.location = incomingLocation;

					}

					// Either rule alone replaces the stored fix. An older fix with better accuracy
					// can therefore win.
					if (precDelta < 0) {

						LocationHelper.instance.location = incomingLocation;

					}

				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

					System.out.println("Provider Enabled: " + provider);

				}

				@Override
				public void onProviderDisabled(String provider) {

					System.out.println("Provider Disabled: " + provider);

				}
			};

			// Without a config, finding stays false and getLocation retries startFind on every
			// call.
			if (config != null) {

				// BOTH registers the same listener on both providers, so their fixes compete under
				// the same rules.
				if (config.getProvider().equals(ILocationConfig.PROVIDER_BOTH)) {

					locationManager.requestLocationUpdates(ILocationConfig.PROVIDER_GPS, config.getMinTime(), config.getMinDistance(), listener);
					locationManager.requestLocationUpdates(ILocationConfig.PROVIDER_NETWORK, config.getMinTime(), config.getMinDistance(),
							listener);

				} else {

					locationManager.requestLocationUpdates(config.getProvider(), config.getMinTime(), config.getMinDistance(), listener);

				}

				finding = true;

			}

		}

	}

	/**
	 * This method will stop the listening of position and free the resources
	 * for it, in order to make it work again, developer needs to invoke
	 * startFind
	 */
	public void stopFind() {

		if (finding) {

			// Removes this listener from every provider it was registered on.
			locationManager.removeUpdates(listener);

			finding = false;

		}

	}

	/**
	 * This is the method for getting the location
	 * 
	 * @return the last current location that is on the central point, while the
	 *         location variable is not yet tracked it will return a default
	 *         location.
	 */
	public Location getLocation() {

		if (!finding) {

			startFind();

		}

		// With no fix yet, a placeholder Location is stored and returned, so callers never get
		// null here.
		if (location == null) {

			// default
			location = new Location("000.0000");

		}

		return location;
	}

	/**
	 * Getting the configuration object that holds location configuration.
	 * 
	 * @return the configuration object
	 */
	public ILocationConfig getConfig() {
		return config;
	}

	/**
	 * Set the configuration object for setting location configuration.
	 * 
	 * @param config
	 *            the configuration object to set
	 */
	public void setConfig(ILocationConfig config) {

		this.config = config;

		if (config != null) {

			// The manager comes from the new config's context. stopFind clears finding so the next
			// startFind uses the new settings.
			locationManager = (LocationManager) config.getContext().getSystemService(Context.LOCATION_SERVICE);

			// First stop any find
			stopFind();

		}

	}

	public Location getLastKnownLocation() {

		// BOTH reads only the network provider's last fix, and the result may be null.
		return config.getProvider().equals(ILocationConfig.PROVIDER_BOTH) ? locationManager.getLastKnownLocation(ILocationConfig.PROVIDER_NETWORK)
				: locationManager.getLastKnownLocation(config.getProvider());

	}

	/**
	 * @return the locationManager
	 */
	public LocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * @param locationManager
	 *            the locationManager to set
	 */
	public void setLocationManager(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

}
