/*
 * Drives the alarm settings screen against the test tracker server, with user 1 and device 1001
 * stored before each test. The tests cover saving a toggled flag to both the server and the
 * preferences, and showing stored flags on the right boxes. They also cover the master alert
 * switch forcing sound and vibration off, and a failed save leaving nothing stored anywhere.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.fw.gps.nht.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		login(0, device());
	}

	private static CheckBox box(AlarmSet screen, int id) {
		return screen.findViewById(id);
	}

	@Test
	public void toggleSendsFlagsAndStoresThemWhenAccepted() throws Exception {
		AlarmSet screen = Robolectric.buildActivity(AlarmSet.class).setup().get();

		box(screen, R.id.checkBox_alarmSOS).performClick();
		// The toast appears only once the server reply is handled, so waiting for it waits for the
		// whole save round trip.
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals(screen.getString(R.string.saveSucess), ShadowToast.getTextOfLatestToast());
		// Clicking SOS clears field 3 of the 13 (counted from 0), and the server records the same
		// string that the preferences get.
		assertEquals("1-1-1-0-1-1-1-1-1-1-1-1-1", server.get().warnings.get("0/1"));
		assertEquals("1-1-1-0-1-1-1-1-1-1-1-1-1", prefs().getString("AlarmSet2", null));
		assertEquals("0000", prefs().getString("AlarmSet", null));
	}

	@Test
	public void showsStoredFlagsInSaveOrder() throws Exception {
		prefs().edit().putString("AlarmSet2", "1-1-1-1-0-1-0-1-0-1-0-1-0").commit();

		AlarmSet screen = Robolectric.buildActivity(AlarmSet.class).setup().get();

		// Box i shows field i+3 of the stored string, counted from 0. Because the fields alternate
		// from field 3, which is 1, the boxes at even positions are checked.
		int[] order = {R.id.checkBox_alarmSOS, R.id.checkBox_alarmOffline, R.id.checkBox_alarmLowPower,
				R.id.checkBox_alarmZoneIn, R.id.checkBox_alarmZoneOut, R.id.checkBox_alarmDisPower,
				R.id.checkBox_alarmExpire, R.id.checkBox_alarmVibration, R.id.checkBox_alarmDisplacement,
				R.id.checkBox_alarmSpeeding};
		for (int i = 0; i < order.length; i++) {
			assertEquals("field " + (i + 3), i % 2 == 0, box(screen, order[i]).isChecked());
		}
	}

	@Test
	public void masterAlertOffForcesSoundAndVibrationOff() throws Exception {
		AlarmSet screen = Robolectric.buildActivity(AlarmSet.class).setup().get();

		box(screen, R.id.checkBox_alarmAlert).performClick();

		CheckBox sound = box(screen, R.id.checkBox_alertSound);
		CheckBox vibration = box(screen, R.id.checkBox_alertVibration);
		assertFalse(sound.isChecked() || vibration.isChecked() || sound.isEnabled() || vibration.isEnabled());
		await(() -> !prefs().getBoolean("AlarmAlert", true));
		assertFalse(prefs().getBoolean("AlertSound", true));
		assertFalse(prefs().getBoolean("AlertVibration", true));

		// A stored sound flag of true still shows unchecked and disabled while the master flag is
		// off, so the master flag wins over the stored one.
		prefs().edit().putBoolean("AlarmAlert", false).putBoolean("AlertSound", true).commit();
		screen = Robolectric.buildActivity(AlarmSet.class).setup().get();
		assertFalse(box(screen, R.id.checkBox_alertSound).isChecked());
		assertFalse(box(screen, R.id.checkBox_alertSound).isEnabled());
	}

	@Test
	public void refusedSettingsAreNotStored() throws Exception {
		// With login type 1 and device 9999, the test expects the save to fail with the data error
		// toast, and neither the server nor the preferences keep anything.
		login(1, device().put("id", 9999));
		AlarmSet screen = Robolectric.buildActivity(AlarmSet.class).setup().get();

		box(screen, R.id.checkBox_alarmOffline).performClick();
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals(screen.getString(R.string.getdataerror), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("AlarmSet2"));
		assertTrue(server.get().warnings.isEmpty());
	}
}
