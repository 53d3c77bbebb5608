package com.zalnenor.bb10tool.btscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalnenor.bb10tool.AppHost;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.standin.Bb10Device;
import com.zalnenor.bb10tool.update.view.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanAndConnectTest {
    @After
    public void tearDown() {
        // Closes what AppHost.prepare() and open() set up, so the next test starts with no devices
        // or screens left over.
        AppHost.close();
    }


    /** Taps the first button that shows the text. */
    static void tap(View root, String text) {
        AppHost.findByText(root, text).performClick();
        // Lets the click's queued work run before the caller looks at the screen.
        AppHost.idle(100);
    }

    @Test
    public void listsTheDeviceOnceAndConnectsToIt() {
        AppHost.prepare();
        Bb10Device bb10 = new Bb10Device(RuntimeEnvironment.getApplication(), "BB10", "C0:11:22:33:44:55");
        // The RSSI is set after construction and must show up as the text -70 in the list row.
        bb10.rssi = -70;
        // A second device with another name advertises at the same time; the count of 1 below
        // shows the list leaves it out.
        new Bb10Device(RuntimeEnvironment.getApplication(), "HRM-Pro", "C0:11:22:33:44:99");
        UpdateActivity activity = AppHost.open(UpdateActivity.class, null);
        AppHost.idle(100);
        tap(activity.findViewById(android.R.id.content), "升级BB10");
        // 3000 ms gives the scan time to see both devices before the list is read.
        AppHost.idle(3000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.bt_scan_recycler_view);
        // One row means HRM-Pro is filtered out and BB10 is not listed twice.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("BB10", ((TextView) row.findViewById(R.id.item_bt_scan_name)).getText().toString());
        assertEquals("-70", ((TextView) row.findViewById(R.id.item_bt_scan_rssi)).getText().toString());

        // The click goes on the row's content view, not on the row itself.
        row.findViewById(R.id.item_bt_scan_content).performClick();
        AppHost.idle(100);
        // Picking a device dismisses the scan dialog.
        assertTrue(!dialog.isShowing());
        // UpdateActivity's notificationCompleted() sends the upgrade frame, which the device took
        assertTrue(bb10.upgradeRequested());
    }
}
