/*
 * Robolectric tests for RecordComputer: the difficulty table, dropping a GPS fix that moves too
 * fast, and the least-squares height fit.
 */
package com.zalnenor.bb10tool.utils;

import static org.junit.Assert.*;

import android.location.Location;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordComputerTest {
	/**
	 * Returns the index of the last bound not above v, and 0 for anything below bounds[1],
	 * negatives included: with km bounds, 49.9 gives 1 and 50 gives 2.
	 */
	static int band(int[] bounds, double v) {
		int i = 0;
		while (i + 1 < bounds.length && v >= bounds[i + 1]) i++;
		return i;
	}

	@Test
	public void degreeOfDifficulty() {
		// Distances are in metres: 60 km falls in band 2 and 12 km ramp in band 2, so (2 + 2 - 1)
		// / 10 = 0.3.
		assertEquals(0.3, RecordComputer.getDegreeOfdifficulty(60000, 12000), 1e-12); // Javadoc
		int[] km = {0, 20, 50, 100, 140, 180}, rampKm = {0, 5, 10, 20, 30, 50};
		// Values sit just below and exactly on each bound, so each band's lower edge is checked as
		// inclusive.
		double[] ds = {-1, 19.9, 20, 49.9, 50, 100, 139.9, 140, 179.9, 180};
		double[] rs = {-1, 4.9, 5, 9.9, 10, 20, 29.9, 30, 49.9, 50};
		for (double d : ds) {
			for (double r : rs) { // row i, column j holds max(0, i + j - 1) / 10
				double e = Math.max(0, band(km, d) + band(rampKm, r) - 1) / 10.0;
				assertEquals(d + "km " + r, e, RecordComputer.getDegreeOfdifficulty(d * 1000, r * 1000), 1e-12);
			}
		}
	}

	static List<Location> at(double... h) {
		List<Location> l = new ArrayList<>();
		for (double a : h) {
			Location x = new Location("gps");
			x.setAltitude(a);
			l.add(x);
		}
		return l;
	}

	static Location fix(double lat, long time) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(114.3);
		l.setTime(time);
		return l;
	}

	@Test
	public void dropsAFixFasterThanOverSpeed() throws Exception {
		RecordComputer rc = new RecordComputer(1, 60, "0");
		long t = System.currentTimeMillis();
		rc.startRecord("1", java.io.File.createTempFile("record", ".xml").getPath(), t);
		rc.computeRecordForIgps(fix(30.5, t), t, 0, 0, 0, 5, 0, 0);
		rc.computeRecordForIgps(fix(30.50005, t + 1000), t, 0, 0, 0, 5, 5, 0); // 5.6 m in 1 s
		rc.computeRecordForIgps(fix(30.502, t + 2000), t, 0, 0, 0, 5, 10, 0); // 200 m in 1 s
		// The third fix is dropped, so the last location kept is the second, with time t + 1000.
		assertEquals(t + 1000, rc.getLastLocation().getTime());
	}

	@Test
	public void linedHeight() {
		RecordComputer rc = new RecordComputer(1, 60, "0");
		assertEquals(0, rc.getLinedHeight(at()), 0);
		assertEquals(12.5, rc.getLinedHeight(at(12.5)), 0);
		// Two heights give their mean, 15, not the fitted end value 20; the fit is taken only from
		// three points on.
		assertEquals(15, rc.getLinedHeight(at(10, 20)), 1e-9);
		// least-squares line through (i, h_i) at the last i, worked by hand
		assertEquals(3, rc.getLinedHeight(at(1, 2, 3)), 1e-9);
		// With x = 0..3 (mean 1.5), the slope is (6 + 0 - 1 + 9) / 5 = 2.8, and 14 + 2.8 × 1.5 =
		// 18.2.
		assertEquals(18.2, rc.getLinedHeight(at(10, 14, 12, 20)), 1e-9); // mean 14, slope 2.8
		// With x = 0..4 (mean 2), 19.4 - 4.6 × 2 = 10.2.
		assertEquals(10.2, rc.getLinedHeight(at(30, 20, 25, 10, 12)), 1e-9); // mean 19.4, slope -4.6
	}
}
