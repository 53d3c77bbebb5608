package com.zalnenor.bb10tool.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalnenor.bb10tool.AppHost;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.Record;
import com.zalnenor.bb10tool.map.view.MapRecordActivity;
import com.zalnenor.bb10tool.record.view.RecordActivity;
import com.zalnenor.bb10tool.standin.Bb10Device;
import com.zalnenor.bb10tool.utils.CommandUtils;
import com.zalnenor.bb10tool.utils.SportRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    @After
    public void tearDown() {
        AppHost.close();
    }


    /** Device seconds (since 1989-12-31, the device's local time) for a local date and time. */
    public static long deviceTime(int day, int hour) {
        // ZoneOffset.UTC takes the date and time fields as they are, so no zone shift enters.
        // Subtracting 631065600 s moves the origin from the Unix epoch to the device's.
        return LocalDateTime.of(2026, 12, day, hour, 0).toEpochSecond(ZoneOffset.UTC) - 631065600L;
    }

    /** Opens RecordActivity and picks the device in its scan dialog, as a user does. */
    public static RecordActivity connect() {
        RecordActivity activity = AppHost.open(RecordActivity.class, null);
        // 1100 ms lets the scan dialog list the device before row 0 is clicked.
        AppHost.idle(1100);
        // Row 0 is the only device the tests advertise.
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.bt_scan_recycler_view);
        devices.getChildAt(0).performClick();
        AppHost.idle(100);
        return activity;
    }

    public static RecyclerView rows(RecordActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.record_recycler_view);
        // Measuring and laying out each time makes the rows exist as children, and re-reads them
        // after the adapter changes.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSyncsAndOpensARide() throws Exception {
        AppHost.prepare();
        Bb10Device bb10 = new Bb10Device(RuntimeEnvironment.getApplication(), "BB10", "C0:11:22:33:44:55");
        // Rides are listed in the order added, so the 18:00 ride is row 1.
        bb10.addRide(deviceTime(1, 8), 300);
        bb10.addRide(deviceTime(2, 18), 120);
        RecordActivity activity = connect();

        RecyclerView rows = rows(activity);
        // Both rides on the device are listed.
        assertEquals(2, rows.getAdapter().getItemCount());
        View second = rows.getChildAt(1);
        assertEquals("2", text(second, R.id.item_record_order_number));
        assertEquals("2026-12-02 18:00:00", text(second, R.id.item_record_date_time_text_view));
        // The size is the ride file's byte count divided by 1024, with two decimals and " Kb".
        assertEquals(String.format("%.2f Kb", bb10.rideFile(deviceTime(2, 18)).length / 1024f),
                text(second, R.id.item_record_size_text_view));

        rows.getChildAt(0).findViewById(R.id.item_record_sync_btn).performClick();
        // The sync click is followed by polling, because the conversion takes more than one idle.
        awaitConverted(activity, 0);
        View first = rows(activity).getChildAt(0);
        assertEquals("点击查看", text(first, R.id.item_record_status_text_view));
        assertNotNull(AppHost.findByText(activity.getWindow().getDecorView(), "记录转化完成"));
        byte[] ride = bb10.rideFile(deviceTime(1, 8));
        // The raw download in APP_PATH must match the device's file byte for byte.
        assertArrayEquals(ride, Files.readAllBytes(new File(CommandUtils.APP_PATH + "recv_get_single_fit.fit").toPath()));

        first.findViewById(R.id.item_record_line_content).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapRecordActivity.class.getName(), map.getComponent().getClassName());
        String path = map.getStringExtra("path");
        // The FIT copy takes the XML's base name with .fit, in RECORD_FIT_PATH.
        String name = new File(path).getName().replace(".xml", ".fit");
        assertArrayEquals(ride, Files.readAllBytes(new File(CommandUtils.RECORD_FIT_PATH + name).toPath()));
        // The converted XML must hold track points.
        assertFalse(SportRecord.readRecordFromFile(path, false).getTrack().isEmpty());
    }

    @Test
    public void syncsARideRecordedWithoutTemperature() throws Exception {
        AppHost.prepare();
        Bb10Device bb10 = new Bb10Device(RuntimeEnvironment.getApplication(), "BB10", "C0:11:22:33:44:55");
        // With the thermometer off, the ride is recorded without temperature, and the sync must
        // still convert it.
        bb10.thermometer = false;
        bb10.addRide(deviceTime(1, 8), 120);
        RecordActivity activity = connect();

        // sync() only clicks; awaitConverted then runs the app.
        sync(activity, 0);
        awaitConverted(activity, 0);
        assertEquals("点击查看", text(rows(activity).getChildAt(0), R.id.item_record_status_text_view));
    }

    /** Runs the app until the row shows 点击查看, for at most about 15 s. */
    private static void awaitConverted(RecordActivity activity, int row) throws InterruptedException {
        // Up to 100 rounds of a 100 ms idle plus a 50 ms real sleep. The sleep gives work outside
        // the main looper time to finish. The loop stops as soon as the row shows 点击查看.
        for (int i = 0; i < 100 && !"点击查看".equals(text(rows(activity).getChildAt(row), R.id.item_record_status_text_view)); i++) {
            AppHost.idle(100);
            Thread.sleep(50);
        }
    }

    /** Taps the sync button on a row and lets nothing else run. */
    private static void sync(RecordActivity activity, int row) {
        // Nothing is idled, so a following tap lands while this sync is still under way.
        rows(activity).getChildAt(row).findViewById(R.id.item_record_sync_btn).performClick();
    }

    @Test
    public void overlappingSyncsEachEndOnTheirOwnRow() throws Exception {
        AppHost.prepare();
        Bb10Device bb10 = new Bb10Device(RuntimeEnvironment.getApplication(), "BB10", "C0:11:22:33:44:55");
        // The first ride lasts 3600 s, so it is still arriving when the other taps happen.
        long[] rides = {deviceTime(1, 8), deviceTime(2, 8), deviceTime(3, 8)};
        bb10.addRide(rides[0], 3600);
        bb10.addRide(rides[1], 90);
        bb10.addRide(rides[2], 240);
        RecordActivity activity = connect();

        // Row 0 starts first; the next taps test what happens during its transfer.
        sync(activity, 0);
        sync(activity, 2); // while ride 1 is on its way: ignored
        AppHost.idle(100);
        // After 100 ms, row 0 has moved on to conversion.
        assertEquals("转化记录中", text(rows(activity).getChildAt(0), R.id.item_record_status_text_view));
        sync(activity, 1); // while ride 1 converts
        awaitConverted(activity, 0);
        awaitConverted(activity, 1);
        // Row 2's sync button is still visible, so the ignored tap left that row untouched.
        assertEquals(View.VISIBLE, rows(activity).getChildAt(2).findViewById(R.id.item_record_sync_btn).getVisibility());
        for (int row = 0; row < 2; row++) {
            assertEquals("点击查看", text(rows(activity).getChildAt(row), R.id.item_record_status_text_view));
            rows(activity).getChildAt(row).findViewById(R.id.item_record_line_content).performClick();
            String path = shadowOf(activity).getNextStartedActivity().getStringExtra("path");
            String name = new File(path).getName().replace(".xml", ".fit");
            assertArrayEquals(bb10.rideFile(rides[row]), Files.readAllBytes(new File(CommandUtils.RECORD_FIT_PATH + name).toPath()));
            Record record = SportRecord.readRecordFromFile(path, false);
            // A ride of 3600 s ends 3599 s after it starts and one of 90 s after 89 s; each row
            // must hold its own ride's span.
            assertEquals((row == 0 ? 3599 : 89) * 1000L, record.getEndTime() - record.getStartTime());
        }
    }
}
