package com.google.android.gms.maps.model;

/**
 * Stand-in for where the map's camera looks: a target and a zoom level.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
