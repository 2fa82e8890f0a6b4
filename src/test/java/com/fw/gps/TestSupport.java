package com.fw.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.fw.gps.nht.R;
import com.fw.gps.util.Application;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.TrackerServer;

/**
 * What the tests share: the tracker server stand-in on the app's server address, the preferences
 * that login and the device list would have written, waiting for a server reply, and the pickers.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return context().getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	/** The server stand-in, started with its seed for each test and stopped after it. */
	public static class ServerRule extends ExternalResource {
		private TrackerServer server;

		public TrackerServer get() {
			return server;
		}

		@Override
		protected void before() throws Exception {
			server = startServer();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Starts the server stand-in, with its seed, on the port of the app's server address. */
	public static TrackerServer startServer() throws Exception {
		int port = Uri.parse(context().getString(R.string.web_service_url)).getPort();
		return new TrackerServer(port, Paths.get("stubs/server/seed.txt"));
	}

	/** Device 1001 as the server describes it, with its empty fields empty. */
	public static JSONObject device() throws JSONException {
		JSONObject d = new JSONObject().put("state", 0).put("id", 1001).put("name", "Car-1001")
				.put("sn", "SN1001").put("type", "GT06").put("model", 3).put("speedLimit", "120")
				.put("phone", "13800000001").put("carNum", "A-12345").put("userName", "Li Lei")
				.put("cellPhone", "13900000001").put("hireExpireTime", "2027-12-31")
				.put("createTime", "2025-01-01").put("SIMPay", "2");
		for (String key : new String[] {"Description", "TravelNumber", "DriveNumber", "IDNumber", "HomeAddress",
				"Total", "CarBrand", "CarType", "CarColor", "CarFrame", "CarBuyDate", "InsuranceDrive",
				"InsuranceDrive1", "InsuranceDrive2", "InsuranceHome", "InsuranceHome1", "InsuranceFamily",
				"InsuranceFamily1", "InsuranceMoney", "InsuranceDate1", "InsuranceDate2", "SIMStart", "SIMEnd",
				"Transactor", "Invoice", "Receipt", "Img1", "Img2", "Img3", "Img4", "PhoneCard"}) {
			d.put(key, "");
		}
		return d.put("SIMPayName", new JSONArray()
				.put(new JSONObject().put("value", "1").put("name", "Monthly"))
				.put(new JSONObject().put("value", "2").put("name", "Yearly")));
	}

	/** Stores the selected device as the device list does. */
	public static void storeDevice(JSONObject device) throws JSONException {
		prefs().edit().putInt("SelectedDevice", device.getInt("id")).putString("SelectedDeviceName", device.getString("name"))
				.putString("SelectedDeviceStr", device.toString()).commit();
	}

	/** What login and the device list store: user 1 with its login type, and the selected device. */
	public static void login(int loginType, JSONObject device) throws JSONException {
		prefs().edit().putInt("UserId", 1).putInt("LoginType", loginType).putString("UserPass", "123456").commit();
		storeDevice(device);
		Application.setmDeviceModel(null);
	}

	/** Runs the main looper until done holds, as the app waits for a server reply. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Answers the date picker that is showing, then the time picker it opens. */
	public static void pickDateTime(int year, int month, int day, int hour, int minute) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button (DialogInterface.BUTTON_…) of the alert dialog that is showing. */
	public static void chooseInDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a camera writes: a JPEG 2048 wide and 1024 high, taken turned by the EXIF orientation. */
	public static void cameraPhoto(File file, int orientation) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(2048, 1024, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	/** Stands in for the album app: answers the pending pick request with the given image. */
	public static Uri pickFromAlbum(Activity screen, String image) {
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse(image);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		return uri;
	}

	/** Stands in for the crop app: answers the pending crop request for source with a bitmap of the colour. */
	public static void crop(Activity screen, Uri source, int color) {
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(source, crop.getData());
		Bitmap bitmap = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	/** Checks that hex is the lowercase hex of a PNG of a cropped bitmap in the given colour. */
	public static void assertCroppedPng(String hex, int color) throws Exception {
		assertTrue(hex.matches("(89504e47)[0-9a-f]+"));
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(HexFormat.of().parseHex(hex)));
		assertEquals(400, png.getWidth());
		assertEquals(250, png.getHeight());
		assertEquals(color, png.getRGB(200, 125));
	}

	/**
	 * Stands in for Android's media provider, which a camera request with a file:// output asks to
	 * scan the file first: the scanned file keeps its own address.
	 */
	public static class MediaProvider extends ContentProvider {
		public static void register() {
			Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
