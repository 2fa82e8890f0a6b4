package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. The login and device-list screens write the user, the login type and the
 * selected device (its id, name and JSON); the screens here read them and store their settings.
 */
public class AppData {
	private final SharedPreferences sp;

	private AppData(Context context) {
		sp = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	/**
	 * Reads through the given context each time, so an instance never holds preferences of a
	 * context that is gone.
	 */
	public static AppData GetInstance(Context context) {
		return new AppData(context);
	}

	public int getUserId() {
		return sp.getInt("UserId", 0);
	}

	public void setUserPass(String value) {
		sp.edit().putString("UserPass", value).commit();
	}

	public boolean getLoginRemember() {
		return sp.getBoolean("LoginRemember", false);
	}

	/**
	 * 0 for a user account, any other value for a device login.
	 */
	public int getLoginType() {
		return sp.getInt("LoginType", 0);
	}

	public String getTimeZone() {
		return sp.getString("TimeZone", "8");
	}

	public int getSelectedDevice() {
		return sp.getInt("SelectedDevice", 0);
	}

	public String getSelectedDeviceName() {
		return sp.getString("SelectedDeviceName", "");
	}

	/**
	 * The selected device as the server's JSON, read by Application.getmDeviceModel.
	 */
	public String getSelectedDeviceStr() {
		return sp.getString("SelectedDeviceStr", "");
	}

	public String getDeviceListArray() {
		return sp.getString("DeviceListArray", "");
	}

	public void setDeviceListArray(String value) {
		sp.edit().putString("DeviceListArray", value).commit();
	}

	/**
	 * 13 "0"/"1" fields joined by "-" in AlarmSet's order; all on until AlarmSet stores them.
	 */
	public String getAlarmSet2() {
		return sp.getString("AlarmSet2", "1-1-1-1-1-1-1-1-1-1-1-1-1");
	}

	public void setAlarmSet2(String value) {
		sp.edit().putString("AlarmSet2", value).commit();
	}

	public void setAlarmSet(String value) {
		sp.edit().putString("AlarmSet", value).commit();
	}

	public boolean getAlarmAlert() {
		return sp.getBoolean("AlarmAlert", true);
	}

	public void setAlarmAlert(boolean value) {
		sp.edit().putBoolean("AlarmAlert", value).commit();
	}

	public boolean getAlertSound() {
		return sp.getBoolean("AlertSound", true);
	}

	public void setAlertSound(boolean value) {
		sp.edit().putBoolean("AlertSound", value).commit();
	}

	public boolean getAlertVibration() {
		return sp.getBoolean("AlertVibration", true);
	}

	public void setAlertVibration(boolean value) {
		sp.edit().putBoolean("AlertVibration", value).commit();
	}
}
