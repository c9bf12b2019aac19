// Stand-in for AMap's AMapException: the error code of a location fix (0 = good fix).
package com.amap.api.location.core;

public class AMapException extends Exception {
	private final int errorCode;

	public AMapException(int errorCode) {
		super("AMap error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
