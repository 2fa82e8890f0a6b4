package com.fw.gps.util;

import com.fw.gps.nht.R;

/**
 * Maps a course in degrees (0 north, clockwise) to one of eight compass directions, for the
 * track's icons and course text.
 */
public class CaseData {
	private static final int[] RUN = {R.drawable.run_n, R.drawable.run_ne, R.drawable.run_e,
			R.drawable.run_se, R.drawable.run_s, R.drawable.run_sw, R.drawable.run_w, R.drawable.run_nw};
	private static final int[] STOP = {R.drawable.stop_n, R.drawable.stop_ne, R.drawable.stop_e,
			R.drawable.stop_se, R.drawable.stop_s, R.drawable.stop_sw, R.drawable.stop_w, R.drawable.stop_nw};
	private static final int[] COURSE = {R.string.north, R.string.northeast, R.string.east,
			R.string.southeast, R.string.south, R.string.southwest, R.string.west, R.string.northwest};

	/**
	 * Each direction takes the 45 degrees around it, so 22 is still north and 23 northeast.
	 */
	private static int direction(int course) {
		return ((course % 360 + 360) % 360 * 2 + 45) / 90 % 8;
	}

	/**
	 * status 2 is a stopped point, anything else a moving one.
	 */
	public static int returnIconInt(int course, int status) {
		return (status == 2 ? STOP : RUN)[direction(course)];
	}

	public static int returnCourse(int course) {
		return COURSE[direction(course)];
	}
}
