// Stand-in for AMap's UiSettings: no map controls are drawn here.
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
