/*
 * Robolectric tests of the track replay screen, run with the ServerRule and a GoogleMap that
 * records markers, polylines, camera moves and the shown info window for the assertions. Each test
 * logs in and then opens the screen with a start and end time. openTrack waits for a polyline
 * because the track arrives asynchronously. The tests move the position seek bar by hand or
 * through the play box, then check marker titles, camera, info window, the map-type box and the
 * exit on an empty range. tearDown pauses the controller that open sets, so every test must call
 * open first.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fw.gps.nht.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryViewGTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private ActivityController<DeviceHistoryViewG> controller;
	private DeviceHistoryViewG screen;
	private GoogleMap map;
	private SeekBar seekBar;

	@Before
	public void setUp() throws Exception {
		login(0, device());
	}

	@After
	public void tearDown() {
		controller.pause();
	}

	private void open(String start, String end) {
		Intent intent = new Intent(context(), DeviceHistoryViewG.class).putExtra("start", start).putExtra("end", end);
		controller = Robolectric.buildActivity(DeviceHistoryViewG.class, intent).setup();
		screen = controller.get();
		// The fragment creates its map on the first getMap and returns that same object
		// afterwards, so the test reads the map any other getMap caller received.
		map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		seekBar = screen.findViewById(R.id.seekBar_play);
	}

	/** Opens the track of 1 December 2026: five points. */
	private void openTrack() throws Exception {
		open("2026-12-01 00:00:00", "2026-12-01 23:59:59");
		await(() -> !map.getPolylines().isEmpty());
	}

	private Marker marker() {
		List<Marker> markers = map.getMarkers();
		// The newest marker is last in the list; after a seek the test expects it to be the only
		// one.
		return markers.get(markers.size() - 1);
	}

	@Test
	public void replaysTrackOnMap() throws Exception {
		openTrack();

		// All five track points go into the first polyline.
		assertEquals(5, map.getPolylines().get(0).getPoints().size());
		assertEquals(new LatLng(22.5431, 114.0579), map.getPolylines().get(0).getPoints().get(0));
		// Five points give a maximum of 4, one step per point from index 0.
		assertEquals(4, seekBar.getMax());
		Marker first = marker();
		assertEquals(new LatLng(22.5431, 114.0579), first.getPosition());
		// The first point is stopped, so its title has a fourth line with the parking time; the
		// moving point at index 3 below has only three lines.
		assertEquals("Car-1001 GPS\n2026/12/01 08:00:00\nSpeed:0.0Km/h  Course:North\nParked:1d2h15min", first.getTitle());
		// The screen opens at zoom 15; the seek below is checked only for its target.
		assertEquals(15f, map.getCameraPosition().zoom, 0f);

		// Progress 3 selects the fourth of the five points, the 08:15 one located by WIFI.
		seekBar.setProgress(3);

		// The earlier marker is gone after the seek, so exactly one remains.
		assertEquals(1, map.getMarkers().size());
		assertEquals("Car-1001 WIFI\n2026/12/01 08:15:00\nSpeed:30.0Km/h  Course:South", marker().getTitle());
		assertEquals(new LatLng(22.5487, 114.0753), map.getCameraPosition().target);
		// The info window shown for the new marker is a TextView holding the same text as the
		// marker's title.
		assertEquals(marker().getTitle(), ((TextView) map.getInfoWindow()).getText().toString());
	}

	@Test
	public void stoppedPointShowsOnlyTheUnitsOfItsParkingTime() throws Exception {
		openTrack();

		seekBar.setProgress(4);

		// Unlike the first point's 1d2h15min, this stop is under an hour, so the day and hour
		// units are left out rather than shown as zero.
		assertEquals("Car-1001 LBS\n2026/12/01 08:20:00\nSpeed:0.0Km/h  Course:West\nParked:45min", marker().getTitle());
	}

	@Test
	public void playAdvancesToTheLastPointThenStops() throws Exception {
		openTrack();
		CheckBox play = screen.findViewById(R.id.checkBox_play);
		((SeekBar) screen.findViewById(R.id.seekBar_Speed)).setProgress(100);

		// Playback steps through the points on a timer, and the seek bar is disabled while it
		// runs.
		play.performClick();
		assertFalse(seekBar.isEnabled());
		// Play unchecks itself once the position reaches index 4, the last point.
		await(() -> !play.isChecked());

		assertEquals(4, seekBar.getProgress());
		assertTrue(seekBar.isEnabled());
	}

	@Test
	public void pauseStopsTheTimer() throws Exception {
		openTrack();
		((SeekBar) screen.findViewById(R.id.seekBar_Speed)).setProgress(100);

		controller.pause();
		((CheckBox) screen.findViewById(R.id.checkBox_play)).setChecked(true);
		// Real time passes and queued main-looper work runs, so a timer started by checking play
		// would have moved the bar by now; after the pause it must stay at 0.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, seekBar.getProgress());
	}

	@Test
	public void mapTypeCheckboxSwitchesSatelliteAndNormal() throws Exception {
		openTrack();
		CheckBox mapType = screen.findViewById(R.id.checkBox_maptype);

		// Each click toggles the map type, starting from normal.
		mapType.performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		mapType.performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void emptyRangeToastsAndCloses() throws Exception {
		// Only 1 December has points, so this range returns none; the screen is expected to toast
		// no_result and finish without drawing a polyline.
		open("2026-11-01 00:00:00", "2026-11-30 23:59:59");

		await(screen::isFinishing);

		assertEquals(screen.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertTrue(map.getPolylines().isEmpty());
	}
}
