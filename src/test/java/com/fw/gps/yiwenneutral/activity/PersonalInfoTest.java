/*
 * Robolectric tests of the personal details screen, whose save also needs an identity card photo
 * and a driver's licence photo. The first test takes one photo with the camera and one from the
 * album, crops each, and checks what the ServerRule kept. The second test checks when tapping a
 * photo offers the source dialog. In that dialog the positive button starts the camera and the
 * neutral button picks from the album, and each pick is followed by crop.
 */
package com.fw.gps.yiwenneutral.activity;

import static com.fw.gps.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.nht.R;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void savesPersonWithCameraAndAlbumPhotos() throws Exception {
		MediaProvider.register();
		// Img2 holds only a folder URL with no file name; the missing-photo toast for the driver's
		// licence later shows that this counts as no photo.
		login(0, device().put("Img2", "http://images.example/img/carimg/"));
		PersonalInfo screen = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		assertEquals("Li Lei", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

		screen.findViewById(R.id.button_save).performClick();
		// The name is already set, so its editor stays hidden; the four empty fields get editors.
		assertEquals(View.GONE, screen.findViewById(R.id.et_name).getVisibility());
		int[] empty = {R.id.et_driving_license, R.id.et_drivers_license, R.id.et_identity_card, R.id.et_home_address};
		for (int id : empty) {
			((EditText) screen.findViewById(id)).setText("value " + id);
		}

		screen.findViewById(R.id.iv_identity_card).performClick();
		chooseInDialog(DialogInterface.BUTTON_POSITIVE);
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertFalse(photo.getName().contains(":"));
		cameraPhoto(photo, ExifInterface.ORIENTATION_ROTATE_270);
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		// Handling the camera result rewrites the photo file; with the 270-degree orientation tag,
		// the decoded height must be 1024.
		assertEquals(1024, BitmapFactory.decodeFile(photo.getPath()).getHeight());
		crop(screen, Uri.fromFile(photo), Color.BLUE);

		screen.findViewById(R.id.button_save).performClick();
		// Only the identity card photo is set, so the driver's licence photo is the missing field
		// reported.
		assertEquals(screen.getString(R.string.drivers_license_photo) + screen.getString(R.string.no_null),
				ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.iv_drivers_license).performClick();
		chooseInDialog(DialogInterface.BUTTON_NEUTRAL);
		// The picked content URI is cropped in red, a different colour from the camera photo, so
		// the two can be told apart at the end.
		crop(screen, pickFromAlbum(screen, "content://media/external/images/media/7"), Color.RED);
		screen.findViewById(R.id.button_save).performClick();
		await(screen::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Map<String, String> kept = server.get().devices.get("1001");
		assertEquals("Li Lei", kept.get("CarUserName"));
		assertEquals("value " + R.id.et_home_address, kept.get("HomeAddress"));
		// The identity card photo is kept as Img4 and the driver's licence photo as Img2, each
		// checked by its crop colour.
		assertCroppedPng(kept.get("Img4"), Color.BLUE);
		assertCroppedPng(kept.get("Img2"), Color.RED);
	}

	@Test
	public void storedPhotoOffersNoNewOne() throws Exception {
		// Img4 holds a full file URL, so the identity card counts as already having a photo.
		login(0, device().put("Img4", "http://images.example/img/id-1001.png"));
		PersonalInfo screen = Robolectric.buildActivity(PersonalInfo.class).setup().get();

		screen.findViewById(R.id.iv_drivers_license).performClick();
		// Outside edit mode, a photo tap opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.findViewById(R.id.button_save).performClick();
		screen.findViewById(R.id.iv_identity_card).performClick();
		// In edit mode a stored photo is kept: the identity card offers no dialog, while the empty
		// licence photo still offers one.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.findViewById(R.id.iv_drivers_license).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
