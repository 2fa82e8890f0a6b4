/*
 * Robolectric tests of the password screen. change opens a fresh screen, fills the old, new and
 * repeated passwords, presses save and returns the screen for assertions. The tests cover a user
 * login and a device login, and whether a remembered password in the shared preferences follows
 * the change. They also cover a refused old password and the local checks that stop a request
 * before it is sent.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.fw.gps.nht.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	@Rule
	public final ServerRule server = new ServerRule();

	/**
	 * Each call builds a new activity, so the cases within one test share no field state.
	 */
	private static Password change(String old, String now, String again) {
		Password screen = Robolectric.buildActivity(Password.class).setup().get();
		((EditText) screen.findViewById(R.id.editText_password)).setText(old);
		((EditText) screen.findViewById(R.id.editText_newpassword)).setText(now);
		((EditText) screen.findViewById(R.id.editText_newpassword2)).setText(again);
		screen.findViewById(R.id.button_save).performClick();
		return screen;
	}

	@Test
	public void userPasswordChangesAndRememberedOneIsReplaced() throws Exception {
		login(0, device());
		// With LoginRemember set, a successful change must also rewrite the stored UserPass.
		prefs().edit().putBoolean("LoginRemember", true).commit();

		Password screen = change("123456", "abcdef", "abcdef");
		await(screen::isFinishing);

		assertEquals(screen.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", server.get().users.get("1"));
		assertEquals("abcdef", prefs().getString("UserPass", null));
	}

	@Test
	public void devicePasswordChangesAndUnrememberedOneStays() throws Exception {
		// With 1 as the first login argument, device 1001's password changes, while the user's
		// password and the stored one stay 123456.
		login(1, device());

		Password screen = change("123456", "abcdef", "abcdef");
		await(screen::isFinishing);

		assertEquals("abcdef", server.get().devices.get("1001").get("pass"));
		assertEquals("123456", server.get().users.get("1"));
		assertEquals("123456", prefs().getString("UserPass", null));
	}

	@Test
	public void wrongOldPasswordFails() throws Exception {
		login(0, device());

		Password screen = change("654321", "abcdef", "abcdef");
		// A refusal still ends in a toast, so waiting for any toast waits for the reply.
		await(() -> ShadowToast.getLatestToast() != null);

		assertEquals(screen.getString(R.string.change_password_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("123456", server.get().users.get("1"));
	}

	@Test
	public void checksRunInOrderAndSendNothing() throws Exception {
		login(0, device());
		// Each row is old, new, repeat and the string name of the expected toast, and each row
		// fails only at its own check, which pins the order. Row 1 has an empty old password
		// although its repeat also differs. Row 2's single space counts as empty. Row 3's " abcde
		// " is too short once trimmed to five characters. In row 4, the six-character abcdef
		// passes and only the repeat differs.
		String[][] cases = {
				{"", "", "x", "old_password_cannot_be_empty"},
				{"123456", " ", "x", "new_password_cannot_be_empty"},
				{"123456", " abcde ", " abcde ", "new_password_length_error"},
				{"123456", "abcdef", "abcdeg", "confirm_password_error"}};
		for (String[] c : cases) {
			Password screen = change(c[0], c[1], c[2]);
			// Resolves the string name to its resource id at run time.
			int expected = screen.getResources().getIdentifier(c[3], "string", screen.getPackageName());
			assertEquals(screen.getString(expected), ShadowToast.getTextOfLatestToast());
		}
		// No dialog across all four rows means none of them reached the server.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
