/*
 * Robolectric checks of GPSLocation: getGpsLocation shifts fixes inside China and leaves others
 * alone, and secondToString2 formats a duration in seconds.
 */
package com.zalnenor.bb10tool.utils;

import static org.junit.Assert.*;

import android.location.Location;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationTest {
	/** Published WGS-84 -> GCJ-02 pairs (Shanghai, Beijing), then points just outside China. */
	static final double[][] CASES = {{31.1774276, 121.5272106, 31.17530398364597, 121.531541859215},
			{39.911954, 116.377817, 39.91334545536069, 116.38404722455657},
			{30, 72, 30, 72}, {55.9, 100, 55.9, 100}, {0.5, 100, 0.5, 100}};

	@Test
	public void getGpsLocationShiftsOnlyInsideChina() {
		// A null location gives null rather than throwing.
		assertNull(GPSLocation.getGpsLocation(null));
		for (double[] c : CASES) {
			Location in = new Location("network");
			in.setLatitude(c[0]);
			in.setLongitude(c[1]);
			// Altitude and time are set so the test can check they pass through: the altitude
			// comes back rounded to one decimal, 123.456 to 123.5.
			in.setAltitude(123.456);
			in.setTime(42L);
			Location out = GPSLocation.getGpsLocation(in);
			// rounded to 5 decimals
			assertEquals(Math.round(c[2] * 1e5) / 1e5, out.getLatitude(), 1e-9);
			assertEquals(Math.round(c[3] * 1e5) / 1e5, out.getLongitude(), 1e-9);
			assertEquals(123.5, out.getAltitude(), 1e-9);
			assertEquals(42L, out.getTime());
		}
	}

	@Test
	public void secondToString2RoundsTheMinuteIntoTheHour() {
		// Below an hour it shows minutes and seconds; from an hour on, the seconds are rounded
		// into the minutes: 7180 s is 1 h 59 min 40 s, so it becomes 2h00'.
		assertEquals("02'05\"", GPSLocation.secondToString2(125));
		assertEquals("1h02'", GPSLocation.secondToString2(3700));
		assertEquals("2h00'", GPSLocation.secondToString2(7180));
	}
}
