/*
 * Fields stay package-private with no getters, unlike the SDK's getPosition and getIcon.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker's settings, as the builder calls set them.
 */
public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	float anchorU = 0.5f, anchorV = 1f;
	float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions infoWindowAnchor(float u, float v) {
		infoWindowAnchorU = u;
		infoWindowAnchorV = v;
		return this;
	}
}
