package com.fw.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.fw.gps.nht.R;
import com.fw.gps.util.Application;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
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
}
