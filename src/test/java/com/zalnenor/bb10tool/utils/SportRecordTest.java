/*
 * Robolectric tests for SportRecord files. The first writes a record with writeStart, writeTrack
 * and writeEndInfo, then reads it back with and without saving. The second lists, deletes and
 * expires record files in a temporary folder.
 */
package com.zalnenor.bb10tool.utils;

import static org.junit.Assert.*;

import android.location.Location;
import com.zalnenor.bb10tool.bean.Record;
import java.io.File;
import java.util.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportRecordTest {
	/**
	 * A fresh folder for each test, removed after it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static Location loc(double lat, double lng, double alt) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAltitude(alt);
		return l;
	}

	@Test
	public void readRecordFromFileClosesUnfinishedRecordOnSave() {
		String xml = tmp.getRoot() + "/sportRecord_1.xml";
		// The track file shares the record's number and sits beside the xml, written while
		// recording.
		File trk = new File(tmp.getRoot(), "track_1.trk");
		Location a = loc(39.9042109, 116.40739, 44.7), b = loc(39.91, 116.41, 50);
		SportRecord sr = new SportRecord("1", xml, 10);
		sr.writeStart(a, 1000L);
		sr.writeTrack(b, 10, 5, 120, -1, 200);
		sr.writeEndInfo(a, b, 1000L, 61000L, 60, 500, 30, 20, 400, 300, 12, 100, 20, 35, 20, false);
		// Each point ends with a semicolon; latitude and longitude have five decimals, and the
		// altitude is cut to an integer, 44.7 to 44.
		String track = "39.90421,116.40739,44,0,,,-1,0;39.91000,116.41000,50,5,120,,200,10;";
		// Reading with save false leaves the track file in place; the first read with save true
		// removes it, and both reads still report check tag 0.
		for (boolean save : new boolean[]{false, true}) {
			Record r = SportRecord.readRecordFromFile(xml, save);
			assertEquals(track, r.getTrack());
			assertEquals(0, r.getCheckTag());
			assertEquals("save " + save, !save, trk.exists());
		}
		// The next read finds the closed record: its check tag is 1000 + 500 + 20 = 1520, taken
		// from the writeEndInfo arguments.
		Record r = SportRecord.readRecordFromFile(xml, true);
		assertEquals(1000 + 500 + 20, r.getCheckTag());
		assertEquals(track, r.getTrack());
		assertEquals(39.90421f, r.getStartLat(), 0f);
		// The start height is cut from 44.7 to 44; the others are writeEndInfo's arguments as
		// passed.
		assertArrayEquals(new long[]{44, 61000, 60, 400, 12, 35}, new long[]{r.getStartHeight(), r.getEndTime(),
				r.getDuration(), r.getMaxPace(), r.getSumHeight(), r.getCalories()});
		// A record file that does not exist gives null.
		assertNull(SportRecord.readRecordFromFile(tmp.getRoot() + "/sportRecord_9.xml", true));
	}

	@Test
	public void recordFileHousekeeping() throws Exception {
		String dir = tmp.getRoot().getPath();
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		File x1 = tmp.newFile("sportRecord_1.xml"), t1 = tmp.newFile("track_1.trk"), x2 = tmp.newFile("sportRecord_2.xml");
		File t2 = tmp.newFile("track_2.trk"), x3 = tmp.newFile("sportRecord_3.xml");
		tmp.newFile("notes.txt");
		// Only the sportRecord_*.xml files are listed; the track files and notes.txt are left out.
		Set<File> listed = new HashSet<>(SportRecord.getLogFiles(dir));
		assertEquals(new HashSet<>(Arrays.asList(x1, x2, x3)), listed);

		// Deleting a record also deletes its track file, leaves the other pair untouched, and a
		// missing file raises no error.
		SportRecord.deleteRecordFile(x1.getPath());
		SportRecord.deleteRecordFile(dir + "/sportRecord_8.xml"); // missing: no error
		assertFalse(x1.exists() || t1.exists());
		assertTrue(x2.exists() && t2.exists());

		// A record one minute past six days old is removed together with its track file, and one a
		// minute short of six days is kept; a missing folder raises no error.
		x2.setLastModified(now - 6 * day - 60000);
		t2.setLastModified(now - 7 * day);
		x3.setLastModified(now - 6 * day + 60000);
		SportRecord.removeExpiredLog(dir);
		SportRecord.removeExpiredLog(dir + "/missing");
		assertFalse(x2.exists() || t2.exists());
		assertTrue(x3.exists());
	}
}
