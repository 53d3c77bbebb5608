package com.zalnenor.bb10tool.managerrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.zalnenor.bb10tool.AppHost;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.record.RecordActivityTest;
import com.zalnenor.bb10tool.record.view.RecordActivity;
import com.zalnenor.bb10tool.standin.Bb10Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManageRecordActivityTest {
    @After
    public void tearDown() {
        // Releases the devices and screens set up by AppHost so tests do not see each other's
        // rides.
        AppHost.close();
    }


    /**
     * Three rides at the same hour on three days; their device-time stamps are what
     * rideTimestamps() reports.
     */
    private final long[] rides = {RecordActivityTest.deviceTime(1, 8), RecordActivityTest.deviceTime(2, 8), RecordActivityTest.deviceTime(3, 8)};
    private Bb10Device bb10;
    private RecordActivity records;
    private ShadowActivity.IntentForResult request;

    /** Connects RecordActivity to a device with three rides and opens 管理 from its menu. */
    private ManageRecordActivity openManage() {
        // prepare() must come before the device is created so the device advertises into a fresh
        // host.
        AppHost.prepare();
        bb10 = new Bb10Device(RuntimeEnvironment.getApplication(), "BB10", "C0:11:22:33:44:55");
        for (long ride : rides) {
            bb10.addRide(ride, 60);
        }
        // Connecting goes through RecordActivity's scan dialog, which loads the ride list that 管理
        // hands on.
        records = RecordActivityTest.connect();
        shadowOf(records).clickMenuItem(R.id.record_manage);
        // The started intent is kept so ManageRecordActivity gets the same extras and its result
        // can be routed back to RecordActivity later.
        request = shadowOf(records).getNextStartedActivityForResult();
        ManageRecordActivity manage = AppHost.open(ManageRecordActivity.class, request.intent);
        AppHost.idle(100);
        return manage;
    }

    @Test
    public void deleteWithNothingCheckedKeepsEveryRide() {
        ManageRecordActivity manage = openManage();
        shadowOf(manage).clickMenuItem(R.id.manage_delete_record);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 2100 ms gives the delete exchange with the device time to finish before the rides are
        // counted.
        AppHost.idle(2100);
        // Confirming with no row checked must delete nothing.
        assertEquals(3, bb10.rideTimestamps().size());
    }

    @Test
    public void deletesTheCheckedRides() {
        ManageRecordActivity manage = openManage();
        RecyclerView rows = manage.findViewById(R.id.manage_record_recycler_view);
        // Without measure and layout the RecyclerView has no child rows to click.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(0).findViewById(R.id.item_manage_record_cb).performClick();
        // Checking rows 0 and 2 leaves only the middle ride, rides[1].
        rows.getChildAt(2).findViewById(R.id.item_manage_record_cb).performClick();
        Menu menu = ((Toolbar) manage.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // The delete item's title counts the checked rows.
        assertEquals("删除(2)", menu.findItem(R.id.manage_delete_record).getTitle().toString());

        // Cancelling through the negative button must keep all three rides.
        shadowOf(manage).clickMenuItem(R.id.manage_delete_record);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(2100);
        assertEquals(3, bb10.rideTimestamps().size());
        shadowOf(manage).clickMenuItem(R.id.manage_delete_record);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(2100);
        // Only the unchecked middle ride is left on the device.
        assertEquals(Arrays.asList(rides[1]), bb10.rideTimestamps());
        assertTrue(manage.isFinishing());
        // After a delete the screen finishes with result code 100.
        assertEquals(100, shadowOf(manage).getResultCode());

        // Delivering that result makes RecordActivity reload the list, which must then show the
        // single remaining ride.
        shadowOf(records).receiveResult(request.intent, 100, new Intent());
        AppHost.idle(100);
        assertEquals(1, RecordActivityTest.rows(records).getAdapter().getItemCount());
    }
}
