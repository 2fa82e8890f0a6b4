/*
 * Robolectric test of the vehicle details screen: the values it shows, entering edit mode, the
 * purchase date picker, and a vehicle photo picked from the album after a cancelled camera
 * attempt. Each save press after the first checks required fields, and the last one sends. The
 * ServerRule's stored device values are then compared with what the screen showed or was given.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.nht.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleInfoTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void savesVehicleWithPhoto() throws Exception {
		MediaProvider.register();
		// Img1 is only a folder URL, which counts as no vehicle photo, as the toast below shows.
		login(0, device().put("Img1", "http://gps.tracker.example/img/carimg/"));
		VehicleInfo screen = Robolectric.buildActivity(VehicleInfo.class).setup().get();
		TextView purchased = screen.findViewById(R.id.tv_purchase_date);
		assertEquals("A-12345", ((TextView) screen.findViewById(R.id.tv_license_plate)).getText().toString());
		screen.findViewById(R.id.rl_purchase_date).performClick();
		screen.findViewById(R.id.iv_vehicle).performClick();
		// Before edit mode, neither the date row nor the photo opens a dialog.
		assertNull(ShadowDialog.getLatestDialog());

		screen.findViewById(R.id.button_save).performClick();
		// The plate is already set, so its editor stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.et_license_plate).getVisibility());
		int[] empty = {R.id.et_vehicle_price, R.id.et_vehicle_brand, R.id.et_vehicle_model, R.id.et_vehicle_color, R.id.et_VIN};
		for (int id : empty) {
			((EditText) screen.findViewById(id)).setText("value " + id);
		}
		screen.findViewById(R.id.rl_purchase_date).performClick();
		// Months are zero-based: 4 gives May, so the row shows 2025/05/20 10:30, and the seconds
		// are not checked.
		pickDateTime(2025, 4, 20, 10, 30);
		assertTrue(purchased.getText().toString().startsWith("2025/05/20 10:30:"));

		screen.findViewById(R.id.button_save).performClick();
		assertEquals(screen.getString(R.string.vehicle_photo) + screen.getString(R.string.no_null),
				ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.iv_vehicle).performClick();
		chooseInDialog(DialogInterface.BUTTON_POSITIVE);
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertFalse(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment().contains(":"));
		// After the cancelled capture the photo is tapped again and picked from the album instead.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_CANCELED, null);
		screen.findViewById(R.id.iv_vehicle).performClick();
		chooseInDialog(DialogInterface.BUTTON_NEUTRAL);
		crop(screen, pickFromAlbum(screen, "content://media/external/images/media/9"), Color.GREEN);
		screen.findViewById(R.id.button_save).performClick();
		await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Map<String, String> kept = server.get().devices.get("1001");
		assertEquals("A-12345", kept.get("CarNum"));
		assertEquals("value " + R.id.et_VIN, kept.get("CarFrame"));
		// The kept buy date equals the shown text, seconds included.
		assertEquals(purchased.getText().toString(), kept.get("CarBuyDate"));
		assertCroppedPng(kept.get("Img1"), Color.GREEN);
	}
}
