/*
 * Tests MapRecordActivity, which reads the sport record XML named in its path extra. It shows a
 * text summary, start and end markers and the track as a polyline on a Baidu map, and has a menu
 * item that saves the received FIT file beside the record. writeRecord() writes the XML through
 * SportRecord at the path set in setUp, and open() starts the activity on it. The save tests place
 * files in the CommandUtils folders first.
 */
package com.zalnenor.bb10tool.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.zalnenor.bb10tool.AppHost;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.map.view.MapRecordActivity;
import com.zalnenor.bb10tool.utils.CommandUtils;
import com.zalnenor.bb10tool.utils.SportRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapRecordActivityTest {
    /**
     * One fixed record path shared by every test; the FIT files in the save tests use the same
     * base name with .fit.
     */
    private String xmlPath;

    @Before
    public void setUp() {
        AppHost.prepare();
        CommandUtils.ensureRecordFolder();
        // ensureRecordFolder() runs first so SportRecord can write into RECORD_M_PATH.
        xmlPath = CommandUtils.RECORD_M_PATH + "sportRecord_20261201080000.xml";
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The altitude is fixed at 20 m for every point.
        location.setAltitude(20);
        return location;
    }

    /** A closed record of 12340 m with a track of three points. */
    private void writeRecord(long duration) {
        // The constructor alone writes a record file, as recordWithoutTrackSaysSo relies on.
        SportRecord record = new SportRecord("1", xmlPath, 10);
        Location start = location(30.5, 114.3);
        Location end = location(30.52, 114.32);
        // The start point and the two writeTrack calls give the three polyline points checked
        // below.
        record.writeStart(start, 1000L);
        record.writeTrack(location(30.51, 114.31), 10, 0, -1, -1, -1);
        record.writeTrack(end, 20, 0, -1, -1, -1);
        // The summary reads 12340 as 12.34 km, 25670 as 25.67 km/h top speed, 20120 as 20.12 km/h
        // average, 15 as 15 m climb and 44 as the score.
        record.writeEndInfo(start, end, 1000L, 4000L, duration, 12340, 25670, 20120, 9999, 300, 15, 800, 100, 200, 44, true);
    }

    private MapRecordActivity open() {
        // The activity finds the record only through the path extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapRecordActivity.class).putExtra("path", xmlPath);
        MapRecordActivity activity = Robolectric.buildActivity(MapRecordActivity.class, intent).setup().get();
        // Idling lets the record load and the map overlays be drawn before they are read.
        AppHost.idle(100);
        return activity;
    }

    @Test
    public void showsSummaryTrackAndMarkers() {
        // 3700 s is 1 h 1 min 40 s; the summary must show it as 1h02'.
        writeRecord(3700);
        MapRecordActivity activity = open();
        String summary = ((TextView) activity.findViewById(R.id.map_record_data_text_view)).getText().toString();
        // Every item is checked in one condition, and the whole summary is the failure message so
        // a miss shows what was displayed.
        assertTrue(summary, summary.contains("得分：44") && summary.contains("里程：12.34km")
                && summary.contains("用时：1h02'") && summary.contains("均速：20.12km/h")
                && summary.contains("极速：25.67km/h") && summary.contains("爬升：15m"));
        List<Overlay> overlays = activity.getBaiduMap().getOverlays();
        // Overlays are added in the order start marker, end marker, polyline.
        assertEquals(3, overlays.size());
        Marker start = (Marker) overlays.get(0);
        Marker end = (Marker) overlays.get(1);
        // The polyline is fully qualified to avoid a clash with another LatLng type.
        List<com.baidu.mapapi.model.LatLng> points = ((Polyline) overlays.get(2)).getPoints();
        assertEquals(3, points.size());
        assertEquals(R.mipmap.ic_turn_start_s, start.getIcon().getResourceId());
        assertEquals(R.mipmap.ic_turn_dest_s, end.getIcon().getResourceId());
        // The markers sit exactly on the first and last track points.
        assertEquals(points.get(0).latitude, start.getPosition().latitude, 1e-9);
        assertEquals(points.get(2).longitude, end.getPosition().longitude, 1e-9);
        // drawn in BD-09, a few hundred metres off the stored GCJ-02 point
        assertEquals(30.5, start.getPosition().latitude, 0.01);
        assertTrue(start.getPosition().latitude != 30.5);
        // The map is centred within 0.01° of 30.51, the middle of the track.
        assertEquals(30.51, activity.getBaiduMap().getMapStatus().target.latitude, 0.01);
    }

    @Test
    public void rideTimeCarriesTheRoundedMinuteIntoTheHour() {
        // 7180 s is 1 h 59 min 40 s; the minutes round to 60 and must carry into 2h00', not show
        // as 1h60'.
        writeRecord(7180);
        String summary = ((TextView) open().findViewById(R.id.map_record_data_text_view)).getText().toString();
        // The summary is the failure message here as well.
        assertTrue(summary, summary.contains("用时：2h00'"));
    }

    @Test
    public void recordWithoutTrackSaysSo() {
        // The record gets no start point and no track.
        new SportRecord("1", xmlPath, 10);
        MapRecordActivity activity = open();
        TextView tip = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("无轨迹！", tip.getText().toString());
        // With no track, nothing is drawn on the map.
        assertTrue(activity.getBaiduMap().getOverlays().isEmpty());
    }

    @Test
    public void savesTheReceivedFitOnlyWhereTheRecordHasNone() throws Exception {
        writeRecord(3700);
        // Two passes: while a FIT file already sits beside the record, save keeps it (own). After
        // that file is deleted, save copies the received file into place (fit). Both passes show
        // the same tip.
        byte[] own = {14, 0x20, 9, 9};
        byte[] fit = {14, 0x20, 1, 2, 3};
        // The saved FIT takes the record's base name in RECORD_FIT_PATH.
        File saved = new File(CommandUtils.RECORD_FIT_PATH + "sportRecord_20261201080000.fit");
        Files.write(saved.toPath(), own);
        // recv_get_single_fit.fit in APP_PATH is where a received ride is kept, as
        // RecordActivityTest shows.
        Files.write(new File(CommandUtils.APP_PATH + "recv_get_single_fit.fit").toPath(), fit);
        MapRecordActivity activity = open();
        for (byte[] expected : new byte[][]{own, fit}) {
            shadowOf(activity).clickMenuItem(R.id.map_record_save);
            AppHost.idle(100);
            assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.record_fit_save_tip),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Dismissing the dialog lets the second pass read the dialog it opens.
            dialog.dismiss();
            // Deleting the saved file makes the second save copy the received one.
            saved.delete();
        }
    }

    @Test
    public void saveWithoutReceivedFitFails() {
        writeRecord(3700);
        // With neither a received nor a saved FIT file there is nothing to save.
        new File(CommandUtils.APP_PATH + "recv_get_single_fit.fit").delete();
        new File(CommandUtils.RECORD_FIT_PATH + "sportRecord_20261201080000.fit").delete();
        MapRecordActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.map_record_save);
        AppHost.idle(100);
        TextView tip = activity.findViewById(android.support.design.R.id.snackbar_text);
        // The failure is reported in a snackbar, not a dialog.
        assertEquals(activity.getString(R.string.record_fit_save_failed), tip.getText().toString());
    }
}
