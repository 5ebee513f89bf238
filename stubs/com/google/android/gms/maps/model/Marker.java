// Stand-in for a Google Maps marker: what it shows, and remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	public final LatLng position;
	public final String title;
	public final BitmapDescriptor icon;
	private final List<Marker> shownOn;

	public Marker(List<Marker> shownOn, MarkerOptions options) {
		this.shownOn = shownOn;
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public void remove() {
		shownOn.remove(this);
	}
}
