/*
 * Finds the city once and caches it in a lazily made singleton: getCity reverse-geocodes the first
 * last-known location found among the enabled providers.
 */
package com.evnoren.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.evnoren.MengApplication;

import java.util.List;

/**
 * The city of the last known location, or null when there is none or it cannot be resolved.
 */
public class LocationTools {

	private static LocationTools instance;
	private String city;

	public static LocationTools getInstance() {
		if (instance == null) {
			instance = new LocationTools();
		}
		return instance;
	}

	public String getCity() {
		// Only a city that was found is cached; while city stays null, each call tries the lookup
		// again.
		if (city == null) {
			try {
				Context context = MengApplication.context;
				LocationManager lm = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				for (String provider : lm.getProviders(true)) {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null) {
						List<Address> list = new Geocoder(context).getFromLocation(
								l.getLatitude(), l.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							city = list.get(0).getLocality();
						}
						// The loop stops at the first provider that has a location, even when
						// geocoding found no city for it.
						break;
					}
				}
			} catch (Exception e) {
				// A SecurityException without location permission, or an IOException from the
				// geocoder, ends up here and leaves city as it was.
				e.printStackTrace();
			}
		}
		return city;
	}
}
