/*
 * Location listener whose four callbacks are all empty. Registering it with a location provider
 * gets updates without acting on them.
 */
package com.brivato;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class EmptyLocationListener implements LocationListener {
	final SendActivity activity;

	EmptyLocationListener(SendActivity activity) {
		this.activity = activity;
	}

	public final void onLocationChanged(Location location) {
		
	}

	public final void onProviderDisabled(String provider) {
		
	}

	public final void onProviderEnabled(String provider) {
		
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
