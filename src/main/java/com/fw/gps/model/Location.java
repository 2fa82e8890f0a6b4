package com.fw.gps.model;

/**
 * One point of a device's track, as DeviceHistoryViewG reads it from GetDevicesHistory.
 */
public class Location {
	public int deviceid;
	public String name;
	public String time;
	public double lat;
	public double lng;
	/** Degrees, 0 north, clockwise. */
	public String course;
	/** km/h */
	public double speed;
	public boolean isStop;
	/** 0 LBS, 1 GPS, 2 WIFI */
	public int isGPS;
	/** Parking time in minutes. */
	public String StopTime;
	/** 1 moving, 2 stopped */
	public int intStatus;
}
