// Stand-in for a Google Maps line: its points and colour, and remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	public final List<LatLng> points;
	public final int color;
	private final List<Polyline> shownOn;

	public Polyline(List<Polyline> shownOn, PolylineOptions options) {
		this.shownOn = shownOn;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
	}

	public void remove() {
		shownOn.remove(this);
	}
}
