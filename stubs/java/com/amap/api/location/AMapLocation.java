// Stand-in for AMap's AMapLocation: an Android Location plus its street address and error state.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapException;

public class AMapLocation extends Location {
	private final String address;
	private final AMapException exception;

	public AMapLocation(Location location, String address) {
		this(location, address, 0);
	}

	public AMapLocation(Location location, String address, int errorCode) {
		super(location);
		this.address = address;
		this.exception = new AMapException(errorCode);
	}

	public String getAddress() {
		return address;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
