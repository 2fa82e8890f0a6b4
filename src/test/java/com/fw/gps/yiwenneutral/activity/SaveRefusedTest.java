/*
 * Robolectric test that each of five edit screens stays open and toasts savefailed when the
 * ServerRule refuses the save for device id 9999.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.fw.gps.nht.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveRefusedTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void unknownDeviceKeepsEachEditScreenOpen() throws Exception {
		JSONObject device = device().put("id", 9999);
		for (Iterator<String> keys = device.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// Empty non-image values become 1 so the required-field checks pass and each save
			// reaches the server.
			if (device.get(key).equals("") && !key.startsWith("Img")) {
				device.put(key, "1");
			}
		}
		for (Class<? extends Activity> type : List.of(CTCCInfo.class, DeviceInfo.class, InsuranceInfo.class,
				PersonalInfo.class, VehicleInfo.class)) {
			login(0, device);
			// Clearing toasts makes the await below wait for this screen's toast, not the previous
			// screen's.
			ShadowToast.reset();
			Activity screen = Robolectric.buildActivity(type).setup().get();

			// The first press opens editing and the second sends.
			screen.findViewById(R.id.button_save).performClick();
			screen.findViewById(R.id.button_save).performClick();
			await(() -> ShadowToast.getLatestToast() != null);

			// The class name in the message tells which screen failed.
			assertEquals(type.getSimpleName(), screen.getString(R.string.savefailed), ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
	}
}
