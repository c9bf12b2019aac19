/*
 * Shows a map centred on the phone and serves as the map's location source. Once the map enables
 * its location layer it calls activate, which starts network location updates. Each good fix goes
 * to the map and is written to DemoApplication as latitude, longitude and address strings. The
 * radio buttons only change how the map follows the fix. The MapView must receive the activity's
 * lifecycle calls, which the overrides at the end forward, and onDestroy stops location before the
 * map is torn down.
 */
package com.pellavo.map;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.pellavo.Base.BaseActivity;
import com.pellavo.Base.DemoApplication;
import com.pellavo.activity.R;

/**
 * Map picker opened from the alert screen: locates the phone, keeps the fix's address and
 * coordinates in DemoApplication, where NewAlertActivity reads them on its return.
 */
public class MultyLocationActivity extends BaseActivity implements LocationSource, AMapLocationListener,
		RadioGroup.OnCheckedChangeListener {
	private AMap aMap;
	private MapView mapView;
	private TextView top_text;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multy_location);
		DemoApplication.getInstance().addActivity(this);
		top_text = (TextView) findViewById(R.id.top_text);
		top_text.setText("定位");
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_image.setBackgroundResource(R.drawable.ruturn);
		top_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RadioGroup) findViewById(R.id.gps_radio_group)).setOnCheckedChangeListener(this);
		mapView = (MapView) findViewById(R.id.mapm);
		// The map view needs the saved state passed on so it can restore itself.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Enabling the location layer is what makes the map call activate with its listener.
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.gps_locate_button:
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			break;
		case R.id.gps_follow_button:
			aMap.setMyLocationType(AMap.LOCATION_TYPE_FOLLOW);
			break;
		case R.id.gps_rotate_button:
			aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// mListener is null after deactivate, so late fixes are dropped.
		if (mListener == null || amapLocation == null) {
			return;
		}
		// A non-zero error code means no usable fix, and the earlier stored position is left as it
		// was.
		if (amapLocation.getAMapException().getErrorCode() != 0) {
			Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
			return;
		}
		mListener.onLocationChanged(amapLocation);
		String address = amapLocation.getAddress();
		// Each good fix replaces the previous one, so the returning screen reads the latest
		// position.
		DemoApplication.getInstance().setLatitude(String.valueOf(amapLocation.getLatitude()));
		DemoApplication.getInstance().setLongitude(String.valueOf(amapLocation.getLongitude()));
		DemoApplication.getInstance().setAddress(address);
		// A fix without an address still updates the coordinates; the title then says no address
		// was found.
		top_text.setText(address != null ? address : "无法查找到当前地址");
	}

	/**
	 * Platform Location updates are not used; only AMapLocation fixes update the screen and
	 * DemoApplication.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Starts updates only once, even if the map activates again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Network-based fixes, with 2000 ms and 10 m as the request's minimum time and
			// distance between updates.
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Cleared so that a later activate builds a new manager.
		mAMapLocationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location is stopped before the map view is destroyed.
		deactivate();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
