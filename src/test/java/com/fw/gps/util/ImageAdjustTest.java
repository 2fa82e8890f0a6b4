package com.fw.gps.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAdjustTest {

	/** A camera's JPEG, 2048 wide and 1024 high, taken turned by the given EXIF orientation. */
	static File cameraPhoto(String name, int orientation) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(2048, 1024, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	@Test
	public void rewritesPhotoUprightAndScaledDown() throws Exception {
		File file = cameraPhoto("NHTturned.png", ExifInterface.ORIENTATION_ROTATE_90);

		ImageAdjust.Work("NHTturned.png");

		Bitmap adjusted = BitmapFactory.decodeFile(file.getPath());
		assertEquals(512, adjusted.getWidth());
		assertEquals(1024, adjusted.getHeight());
	}

	@Test
	public void keepsOrientationOfUprightPhoto() throws Exception {
		File file = cameraPhoto("NHTupright.png", ExifInterface.ORIENTATION_NORMAL);

		ImageAdjust.Work("NHTupright.png");

		Bitmap adjusted = BitmapFactory.decodeFile(file.getPath());
		assertEquals(1024, adjusted.getWidth());
		assertEquals(512, adjusted.getHeight());
	}
}
