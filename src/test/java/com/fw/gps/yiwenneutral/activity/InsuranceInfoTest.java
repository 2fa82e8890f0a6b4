/*
 * Robolectric test of the insurance screen's edit-and-save flow against the ServerRule. The first
 * save press switches to editing: a field that already holds a value keeps its text view and hides
 * its editor, while empty fields show editors. Each later press checks required fields and, once
 * they pass, sends the values. After a successful send the screen finishes with RESULT_OK, and the
 * server's stored device values are compared.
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

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsuranceInfoTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void savesInsurance() throws Exception {
		// Only the casualty liability amount and the activation date start filled, so the
		// liability editor stays hidden in edit mode.
		login(0, device().put("InsuranceDrive", "1000").put("InsuranceDate1", "2026/01/01 00:00:00"));
		InsuranceInfo screen = Robolectric.buildActivity(InsuranceInfo.class).setup().get();
		assertEquals("1000", ((TextView) screen.findViewById(R.id.tv_bodily_injury_liability_casualties)).getText().toString());
		assertEquals("2026/01/01 00:00:00", ((TextView) screen.findViewById(R.id.tv_activation_time)).getText().toString());

		screen.findViewById(R.id.button_save).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.et_bodily_injury_liability_casualties).getVisibility());
		int[] empty = {R.id.et_bodily_injury_liability_medical_care, R.id.et_bodily_injury_liability_property,
				R.id.et_driving_risk_casualties, R.id.et_driving_risk_medical_care,
				R.id.et_passenger_risk_casualties, R.id.et_passenger_risk_medical_care};
		for (int i = 0; i < empty.length; i++) {
			EditText editor = screen.findViewById(empty[i]);
			assertEquals(View.VISIBLE, editor.getVisibility());
			// The six editors get 1 to 6, so the last one, passenger medical care, holds 6, which
			// the server later keeps as InsuranceFamily1.
			editor.setText(String.valueOf(i + 1));
		}

		screen.findViewById(R.id.button_save).performClick();
		// Theft insurance is still empty, so this press stops on its required-field toast without
		// opening a dialog.
		assertEquals(screen.getString(R.string.steal_insurance) + screen.getString(R.string.no_null),
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) screen.findViewById(R.id.et_steal_insurance)).setText("5000");
		screen.findViewById(R.id.rl_deadline).performClick();
		// Months are zero-based here: 5 gives June, so the deadline reads 2027/06/30 12:00, and
		// the seconds are left unchecked.
		pickDateTime(2027, 5, 30, 12, 0);
		screen.findViewById(R.id.button_save).performClick();
		await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Map<String, String> kept = server.get().devices.get("1001");
		// The hidden liability editor does not overwrite the stored 1000.
		assertEquals("1000", kept.get("InsuranceDrive"));
		assertEquals("6", kept.get("InsuranceFamily1"));
		assertEquals("5000", kept.get("InsuranceMoney"));
		assertEquals("2026/01/01 00:00:00", kept.get("InsuranceDate1"));
		assertTrue(kept.get("InsuranceDate2").startsWith("2027/06/30 12:00:"));
	}
}
