package com.zalnenor.bb10tool.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;

import java.util.Locale;

/**
 * Runs outside Robolectric: GPSLocation makes its number format when the class loads, and here no
 * other test loads it first, so the phone's locale is the one set below.
 */
public class GPSLocationLocaleTest {
	@Test
	public void convertsOnAPhoneWithADecimalComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Location in = new Location("gps");
			in.setLatitude(39.911954);
			in.setLongitude(116.377817);
			Location out = GPSLocation.getGpsLocation(in);
			assertEquals(39.91335, out.getLatitude(), 1e-9);
			assertEquals(116.38405, out.getLongitude(), 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
