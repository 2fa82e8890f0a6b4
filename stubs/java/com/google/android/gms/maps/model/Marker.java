package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for a marker on the map stand-in.
 */
public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public void remove() {
		map.removeMarker(this);
	}

	/**
	 * Without an adapter window nothing is recorded; the SDK shows its default one.
	 */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
