// Stand-in for AMap's LocationManagerProxy: takes fixes from Android's LocationManager on the main looper,
// adds the Geocoder's address and hands them to AMapLocationListeners on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// Unlike the AMap SDK, which runs its own network positioning, this stub serves the AMap
		// network provider with Android's network provider.
		String androidProvider = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener forward = new LocationListener() {
			public void onLocationChanged(Location location) {
				// Every fix carries error code 0, even when no address is found, and its address
				// comes from a Geocoder lookup made synchronously on the main looper.
				listener.onLocationChanged(new AMapLocation(location, address(location)));
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		removeUpdates(listener);
		try {
			manager.requestLocationUpdates(androidProvider, minTime, minDistance, forward, Looper.getMainLooper());
			synchronized (listeners) {
				listeners.put(listener, forward);
			}
		} catch (RuntimeException e) {
			Log.e("LocationManagerProxy", "request " + androidProvider + ": " + e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward;
		synchronized (listeners) {
			forward = listeners.remove(listener);
		}
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destroy() {
		synchronized (listeners) {
			for (LocationListener forward : listeners.values()) {
				manager.removeUpdates(forward);
			}
			listeners.clear();
		}
	}

	/** The address lines of the fix joined, or null when the Geocoder has none. */
	private String address(Location location) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address a = found.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			return sb.length() == 0 ? null : sb.toString();
		} catch (Exception e) {
			Log.w("LocationManagerProxy", "geocode: " + e);
			return null;
		}
	}
}
