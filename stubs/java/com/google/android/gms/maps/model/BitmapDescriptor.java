package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for a marker icon: holds its bitmap.
 */
public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
