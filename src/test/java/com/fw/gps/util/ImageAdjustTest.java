/*
 * Checks that ImageAdjust rewrites a 2048 by 1024 camera photo in place. The result should be
 * scaled to a longest side of 1024 and turned by its EXIF orientation.
 */
package com.fw.gps.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import com.fw.gps.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAdjustTest {

	@Test
	public void rewritesPhotoUprightAndScaledDown() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "NHTturned.png");
		TestSupport.cameraPhoto(file, ExifInterface.ORIENTATION_ROTATE_90);

		ImageAdjust.Work("NHTturned.png");

		Bitmap adjusted = BitmapFactory.decodeFile(file.getPath());
		// The scale is 1024/2048 = 0.5, giving 1024 by 512, and the 90-degree turn swaps this to
		// 512 wide and 1024 high.
		assertEquals(512, adjusted.getWidth());
		assertEquals(1024, adjusted.getHeight());
	}

	@Test
	public void keepsOrientationOfUprightPhoto() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "NHTupright.png");
		TestSupport.cameraPhoto(file, ExifInterface.ORIENTATION_NORMAL);

		ImageAdjust.Work("NHTupright.png");

		Bitmap adjusted = BitmapFactory.decodeFile(file.getPath());
		// The same scale without a turn keeps the photo landscape at 1024 by 512.
		assertEquals(1024, adjusted.getWidth());
		assertEquals(512, adjusted.getHeight());
	}
}
