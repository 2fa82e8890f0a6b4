package com.fw.gps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a camera photo ready for the crop step: the file in external storage is rewritten in
 * place, turned upright by its EXIF orientation and scaled so its longer side is at most MAX_SIDE.
 */
public class ImageAdjust {
	static final int MAX_SIDE = 1024;

	public static void Work(String fileName) {
		String path = new File(Environment.getExternalStorageDirectory(), fileName).getPath();
		try {
			int degrees;
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
			}
			Bitmap source = BitmapFactory.decodeFile(path);
			if (source == null) {
				return;
			}
			float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postRotate(degrees);
			Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
			try (FileOutputStream out = new FileOutputStream(path)) {
				upright.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
