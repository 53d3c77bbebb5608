/*
 * Converts a location fix through EvilTransform into a new, rounded Location, and offers decimal
 * rounding, a seconds-to-text formatter and a great-circle distance in kilometres. getGpsLocation
 * relies on the shared df formatter for its five-decimal rounding.
 */
package com.zalnenor.bb10tool.utils;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GPSLocation {
	
	/**
	 * Five decimals, e.g. 39.9042123 formats as "39.90421". The pattern drops the leading zero, so
	 * 0.5 becomes ".50000", which Double.valueOf still parses. The decimal point is '.' whatever
	 * the phone's locale.
	 */
	static DecimalFormat df = new DecimalFormat("#.00000", new DecimalFormatSymbols(Locale.US));

	/**
	 * Null in gives null out. Only latitude, longitude, altitude and time are copied, so the other
	 * fields of the new Location keep their defaults; transform's result is read with latitude at
	 * index 0 and longitude at index 1.
	 */
	public static Location getGpsLocation(Location location) {

		Location rl;
		if(location == null){
			rl=null;
		}else{
			double[] mgPoint = EvilTransform.transform(location.getLatitude(), location.getLongitude());
			rl = new Location("gps");
			rl.setLongitude(Double.valueOf(df.format(mgPoint[1])));
			rl.setLatitude(Double.valueOf(df.format(mgPoint[0])));
			rl.setAltitude(doubleRound(location.getAltitude(),1));
			rl.setTime(location.getTime());
		}
		return rl;
	}

	/**
	 * Rounds half up at n decimals through Math.round: 12.345 with n=1 becomes 123.45, rounds to
	 * 123, then gives 12.3.
	 */
	public static double doubleRound(double x, int n) {
		double p = Math.pow(10, n);
		return Math.round(x * p) / p;
	}
	
	/* 格式化时间函数,把秒数格式化为 h、'、" 形式的字符串*/
	public static String secondToString2(long seconds) {
		String return_string = "";
		long time_second = 0;
		long time_minute = 0;
		long time_hour = 0;

		// Under an hour it shows minutes and seconds, so 45 gives 00'45". From one hour on,
		// seconds are dropped and round the minutes up at 30, so 3725 gives 1h02' and 7170 gives
		// 2h00'.
		time_second = seconds % 60;
		time_minute = seconds / 60;
		time_minute = time_minute % 60;
		time_hour = seconds / 60 / 60;
		if (time_hour < 1) {
			if (time_second < 10)
				return_string = "0" + String.valueOf(time_second) + "\"";
			else{
				return_string = String.valueOf(time_second) + "\"";
			}
		}else {
			if (time_second >= 30) {
				time_minute += 1;
			}
			if (time_minute == 60) {
				time_minute = 0;
				time_hour += 1;
			}
		}
		// At 1000 hours or more the minutes are dropped too, 30 or more rounding the hour up.
		if (time_hour < 1000) {
			if (time_minute < 10){
				return_string = "0" + String.valueOf(time_minute) + "'"
						+ return_string;
			}else{
				return_string = String.valueOf(time_minute) + "'"
						+ return_string;
			}
		}else {
			if (time_minute >= 30) {
				time_hour += 1;
			}
		}

		if (time_hour > 0) {   //如果可以满1小时
			if (time_hour >= 1000) {
				return String.valueOf(time_hour) + "h" + return_string;
			}
			return time_hour + "h" + return_string;
		}
		else {
			return return_string;
		}

	}

	public static double distance(double lat1, double lon1, double lat2, double lon2) {

		double theta = lon1 - lon2;
		// Identical points return 0 without calling acos, where rounding can push the argument
		// just past 1 and give NaN. Otherwise the central angle in degrees is multiplied by 69.09
		// miles per degree (60 × 1.1515), then by 1.609344 to give kilometres.
		if(lat1 == lat2 && lon1==lon2){
			return 0;
		}else{
			double dist =  Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
					* Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
			dist = Math.acos(dist);

			dist = rad2deg(dist);
			double miles = dist * 60 * 1.1515;
			return (miles * 1.609344);
		}
		

	}

	public static double deg2rad(double degree) {

		return (degree / 180 * Math.PI);
	}

	public static double rad2deg(double radian) {

		return (180 * radian / Math.PI);

	}
}
