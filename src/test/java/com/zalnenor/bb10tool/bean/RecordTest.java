/*
 * Checks that Record.parseFramJSON copies each numeric and text field of a JSON object into a
 * Record, turns the startTime and endTime strings into epoch milliseconds read in the default time
 * zone, leaves missing fields null or zero, and throws on a date in another pattern.
 */
package com.zalnenor.bb10tool.bean;

import static org.junit.Assert.*;

import java.util.Calendar;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	@Test
	public void parseFramJSON() throws Exception {
		// Both times follow the yyyy-MM-dd HH:mm:ss pattern, and the coordinates carry more digits
		// than a float holds, so they are compared below as floats.
		Record r = Record.parseFramJSON(new JSONObject("{recordId:7,distance:12345,duration:3600,score:44,avgSpeed:20,"
				+ "maxSpeed:40,sumHeight:120,sumHeightDistance:900,sumHeightTime:300,track:'t;',pace:'300,310',"
				+ "startTime:'2024-03-15 08:30:00',endTime:'2024-03-15 09:30:05',startLat:39.9042109,"
				+ "startLng:116.4073963,endLat:31.23,endLng:121.47,calories:279,trackTimeFrame:10}"));
		// clear() zeroes the milliseconds, which Calendar.getInstance() would otherwise carry over
		// from the current time and make the comparison fail.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 15, 8, 30, 0);
		// endTime is 1 h 0 min 5 s after startTime, which is 3605 s or 3605000 ms.
		assertArrayEquals(new long[]{7, 12345, 3600, 44, 20, 40, 120, 900, 300, 279, 10, c.getTimeInMillis(),
				c.getTimeInMillis() + 3605000}, new long[]{r.getRecordId(), r.getDistance(), r.getDuration(),
				r.getScore(), r.getAvgSpeed(), r.getMaxSpeed(), r.getSumHeight(), r.getSumHeightDistance(),
				r.getSumHeightTime(), r.getCalories(), r.getTrackTimeFrame(), r.getStartTime(), r.getEndTime()});
		assertEquals("t;|300,310", r.getTrack() + "|" + r.getPace());
		assertArrayEquals(new float[]{39.9042109f, 116.4073963f, 31.23f, 121.47f},
				new float[]{r.getStartLat(), r.getStartLng(), r.getEndLat(), r.getEndLng()}, 0f);

		// An empty object must not throw; the missing recordId and track come back null.
		r = Record.parseFramJSON(new JSONObject());
		assertNull(r.getRecordId());
		assertNull(r.getTrack());
		// A sum of 0 passes when both distance and startTime default to 0.
		assertEquals(0, r.getDistance() + r.getStartTime());
		try {
			// A slash-separated date does not fit the expected pattern, so parsing must throw.
			Record.parseFramJSON(new JSONObject("{startTime:'15/03/2024'}"));
			fail();
		} catch (Exception expected) {
		}
	}
}
