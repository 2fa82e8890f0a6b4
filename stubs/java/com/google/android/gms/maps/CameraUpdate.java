package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for a camera move: a target and, where given, a zoom level.
 */
public class CameraUpdate {
	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
