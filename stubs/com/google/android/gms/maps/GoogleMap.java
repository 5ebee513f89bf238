// Stand-in for the Google Maps renderer: it draws nothing, and keeps what the app adds in plain
// fields. With my-location on and a listener set, the platform's GPS fixes reach the listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_TERRAIN = 3;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public LatLng cameraTarget;
	public float cameraZoom;
	public int mapType;
	private final UiSettings uiSettings = new UiSettings();
	private final Context context;
	private boolean myLocationEnabled;
	private OnMyLocationChangeListener myLocationChangeListener;
	private LocationListener gpsListener;

	GoogleMap(Context context) {
		this.context = context;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (update.zoom >= 0) {
			cameraZoom = update.zoom;
		}
	}

	/**
	 * Jumps at once, while the real map animates the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Nothing is drawn here; the real layer shows a my-location dot and button. The only effect in
	 * this stub is the GPS hookup below.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		listenToGps();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
		listenToGps();
	}

	/**
	 * Registers once with the platform GPS provider for every fix, with no minimum time or
	 * distance. This happens only after both the flag and the listener are set, in either order,
	 * and the real map takes fixes from its own location source instead.
	 */
	private void listenToGps() {
		if (myLocationEnabled && myLocationChangeListener != null && gpsListener == null) {
			gpsListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (myLocationEnabled) {
						myLocationChangeListener.onMyLocationChange(location);
					}
				}
			};
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		}
	}
}
