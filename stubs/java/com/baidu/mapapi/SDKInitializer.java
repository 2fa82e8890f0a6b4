package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: the SDK is not served and its native code cannot
 * load here. It only takes the application context, as the real call does.
 */
public class SDKInitializer {
	private static Context applicationContext;

	public static void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context must not be null");
		}
		applicationContext = context.getApplicationContext();
	}
}
