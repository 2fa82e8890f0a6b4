package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google map (the renderer is not served): a plain map that keeps its markers,
 * polylines, camera and map type, tells the camera listener when the camera moves and asks the
 * info-window adapter for a marker's window when it is shown.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition;
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		float zoom = update.zoom != null ? update.zoom : cameraPosition != null ? cameraPosition.zoom : 2f;
		cameraPosition = new CameraPosition(update.target, zoom);
		if (cameraListener != null) {
			cameraListener.onCameraChange(cameraPosition);
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The markers on the map. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** The polylines added so far, hidden ones included. */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(polylines);
	}

	/** The window of the marker shown last, or null. */
	public View getInfoWindow() {
		return infoWindow;
	}

	/** Called by Marker.remove. */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/** Called by Marker.showInfoWindow. */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter != null) {
			View window = infoWindowAdapter.getInfoWindow(marker);
			infoWindow = window != null ? window : infoWindowAdapter.getInfoContents(marker);
		}
	}
}
