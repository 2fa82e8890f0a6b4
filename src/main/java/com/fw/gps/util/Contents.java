/*
 * Holds one shared constant: the app's short name.
 */
package com.fw.gps.util;

public class Contents {

	public final static String APPName = "NHT";
}
