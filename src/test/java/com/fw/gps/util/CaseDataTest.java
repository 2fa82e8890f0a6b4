/*
 * Pins down how CaseData rounds a course to one of eight 45-degree sectors and how it chooses
 * between moving and stopped icons.
 */
package com.fw.gps.util;

import static org.junit.Assert.*;

import com.fw.gps.nht.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaseDataTest {

	@Test
	public void courseFallsInTheNearestOfEightDirections() {
		assertEquals(R.string.north, CaseData.returnCourse(0));
		// Sectors split at 22.5 degrees: 22 gives (44+45)/90 = 0, north, and 23 gives (46+45)/90 =
		// 1, northeast.
		assertEquals(R.string.north, CaseData.returnCourse(22));
		assertEquals(R.string.northeast, CaseData.returnCourse(23));
		assertEquals(R.string.south, CaseData.returnCourse(180));
		assertEquals(R.string.northwest, CaseData.returnCourse(337));
		// 338 gives (676+45)/90 = 8, which wraps to north, and 360 reaches north through the
		// modulo.
		assertEquals(R.string.north, CaseData.returnCourse(338));
		assertEquals(R.string.north, CaseData.returnCourse(360));
	}

	@Test
	public void iconTellsMovingFromStopped() {
		assertEquals(R.drawable.run_e, CaseData.returnIconInt(90, 1));
		assertEquals(R.drawable.stop_e, CaseData.returnIconInt(90, 2));
		assertEquals(R.drawable.stop_sw, CaseData.returnIconInt(225, 2));
	}
}
