/*
 * Drives the SIM card screen for device 1001 against the test tracker server. The first save click
 * only switches to edit mode, where only the fields the device lacks get an editor. A later click
 * requires a card number, then sends the phone, card, package, opening time and picked deadline,
 * and the screen closes with RESULT_OK. The second test checks that a package without a value gets
 * its selector in edit mode.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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
public class CTCCInfoTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void savesSimCard() throws Exception {
		login(0, device().put("SIMStart", "2026-01-01 08:00:00"));
		CTCCInfo screen = Robolectric.buildActivity(CTCCInfo.class).setup().get();
		TextView deadline = screen.findViewById(R.id.tv_deadline);
		RadioGroup packages = screen.findViewById(R.id.rg_select_package);
		assertEquals("13800000001", ((TextView) screen.findViewById(R.id.tv_devicephone)).getText().toString());
		// SIMPay "2" is shown by its SIMPayName entry, Yearly.
		assertEquals("Yearly", ((TextView) screen.findViewById(R.id.tv_select_package)).getText().toString());
		assertEquals("2026-01-01 08:00:00", ((TextView) screen.findViewById(R.id.tv_opening_time)).getText().toString());
		assertEquals(2, packages.getChildCount());
		// Radio button ids equal the package values, so value 2 is the checked button; later,
		// checking id 1 sends SIMPay "1".
		assertEquals(2, packages.getCheckedRadioButtonId());

		screen.findViewById(R.id.rl_deadline).performClick();
		// Before edit mode, the deadline row opens no picker.
		assertNull(ShadowDialog.getLatestDialog());

		screen.findViewById(R.id.button_save).performClick();
		assertEquals(R.drawable.save, shadowOf(screen.findViewById(R.id.button_save).getBackground()).getCreatedFromResId());
		EditText card = screen.findViewById(R.id.et_card_set_no);
		// The phone is already set, so its editor stays hidden. The empty card gets an editor, and
		// the package, already 2, keeps its selector hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.et_devicephone).getVisibility());
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.GONE, packages.getVisibility());

		// An empty card number stops the save with a toast, and no loading dialog appears because
		// no request is made.
		screen.findViewById(R.id.button_save).performClick();
		assertEquals(screen.getString(R.string.live_carefree_insurance) + screen.getString(R.string.no_null),
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		card.setText("89860012345");
		packages.check(1);
		screen.findViewById(R.id.rl_deadline).performClick();
		// Picker months count from 0, so month 0 shows as 01; the seconds after the minute are not
		// checked.
		pickDateTime(2027, 0, 31, 23, 59);
		assertTrue(deadline.getText().toString().startsWith("2027/01/31 23:59:"));
		screen.findViewById(R.id.button_save).performClick();
		// The screen finishes only after the server has answered the save.
		await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Map<String, String> kept = server.get().devices.get("1001");
		// The phone number is stored under PhoneNum, and SIMStart keeps the opening time that was
		// stored before.
		assertEquals("13800000001", kept.get("PhoneNum"));
		assertEquals("89860012345", kept.get("PhoneCard"));
		assertEquals("1", kept.get("SIMPay"));
		assertEquals("2026-01-01 08:00:00", kept.get("SIMStart"));
		// The deadline is sent in the same form the screen displays it.
		assertEquals(deadline.getText().toString(), kept.get("SIMEnd"));
	}

	@Test
	public void packageWithoutValueGetsItsSelector() throws Exception {
		login(0, device().put("PhoneCard", "89860012345").put("SIMPay", ""));
		CTCCInfo screen = Robolectric.buildActivity(CTCCInfo.class).setup().get();

		screen.findViewById(R.id.button_save).performClick();

		assertEquals(View.GONE, screen.findViewById(R.id.et_card_set_no).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rg_select_package).getVisibility());
	}
}
