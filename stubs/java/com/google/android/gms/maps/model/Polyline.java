package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a polyline on the map stand-in.
 */
public final class Polyline {
	private final List<LatLng> points;
	private boolean visible = true;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
	}

	/**
	 * Returns the live list; the SDK returns a copy.
	 */
	public List<LatLng> getPoints() {
		return points;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
