/*
 * Keeps the newest fix from the GPS and network providers. The constructor seeds it with the newer
 * last-known location and starts updates; pause and stop remove them, and resume requests them
 * again.
 */
package com.beldario.appid1507.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Follows the device position through the GPS and network providers and keeps the latest fix.
 * getLocation() is null until a provider has given one.
 */
public class LocationTracker implements LocationListener {

	static final String LOG_TAG = "LocationTracker";
	/**
	 * Passed to requestLocationUpdates: at most one update every 10,000 ms or 10 m.
	 */
	static final long MIN_TIME = 10000;
	static final float MIN_DISTANCE = 10;

	LocationManager locationManager;
	Location location;
	String tag;

	public LocationTracker(Context context, String tag) {
		this.tag = tag;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				// The newer of the two last-known fixes, by getTime, wins.
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				Log.d(LOG_TAG, tag + ": no last location from " + provider + ": " + e);
			}
		}
		// Updates start on construction, so each owner must call pause or stop to release them.
		resume();
	}

	public Location getLocation() {
		return location;
	}

	public void resume() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// Disabled providers are skipped; one enabled later is used only after the next
				// resume.
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
				}
			} catch (SecurityException | IllegalArgumentException e) {
				Log.d(LOG_TAG, tag + ": no updates from " + provider + ": " + e);
			}
		}
	}

	public void pause() {
		locationManager.removeUpdates(this);
	}

	public void stop() {
		// Same as pause, so a stopped tracker can still be resumed.
		pause();
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		// Every new fix replaces the stored one, whatever its provider or accuracy.
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
