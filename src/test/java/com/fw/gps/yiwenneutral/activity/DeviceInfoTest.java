/*
 * Robolectric tests of the device details screen: the values it shows, renaming through the save
 * button, and the checks and failure path around that save. The save button acts twice: the first
 * press opens the name editor (see editName), and the second validates and sends. A rename that
 * succeeds is read back from the ServerRule's stored device values. Success means the screen
 * finishes with RESULT_OK.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.nht.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private DeviceInfo screen;

	@Before
	public void setUp() throws Exception {
		login(0, device());
		screen = Robolectric.buildActivity(DeviceInfo.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** First press of save shows the name editor, which then holds the given name. */
	private void editName(String name) {
		screen.findViewById(R.id.button_save).performClick();
		EditText editor = screen.findViewById(R.id.editText_devicename);
		assertEquals(View.VISIBLE, editor.getVisibility());
		editor.setText(name);
	}

	@Test
	public void renamesDevice() throws Exception {
		assertEquals("Car-1001", text(R.id.textView_devicename));
		assertEquals("SN1001", text(R.id.textView_devicesn));
		assertEquals("2027-12-31", text(R.id.textView_deviceexpreid));
		assertEquals("GT06", text(R.id.textView_devicemodel));

		editName("Family car");
		screen.findViewById(R.id.button_save).performClick();
		// The request runs asynchronously; the screen finishing marks that the server accepted it.
		await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Family car", server.get().devices.get("1001").get("name"));
	}

	@Test
	public void emptyNameIsNotSent() {
		// A whitespace-only name counts as empty, so it is rejected before any request is started.
		editName("  ");
		screen.findViewById(R.id.button_save).performClick();

		assertEquals(screen.getString(R.string.devicename) + screen.getString(R.string.no_null),
				ShadowToast.getTextOfLatestToast());
		// No dialog at all means no request was started.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedRequestClosesDialogAndCallsNoListener() throws Exception {
		// Stopping the server makes the request itself fail, rather than get a refusal.
		server.get().stop();
		editName("Family car");
		screen.findViewById(R.id.button_save).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals(screen.getString(R.string.getdataerror), ShadowToast.getTextOfLatestToast());
		// On failure the progress dialog is dismissed and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}
}
