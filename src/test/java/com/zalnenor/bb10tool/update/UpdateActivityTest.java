/*
 * Robolectric tests that drive UpdateActivity through its buttons and check which service it
 * starts and what it shows. setUp readies AppHost and empties both upgrade folders, so each test
 * writes the only package it expects to be used. open() launches the activity and then clears the
 * started-service queue, so the next service dfuStart pops must be the DFU start. Bb10Device
 * objects supply the devices the activity finds, FirmwareServer serves a package to download, and
 * progress() plays DFU broadcasts into the activity; tearDown closes AppHost after each test.
 */
package com.zalnenor.bb10tool.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnenor.bb10tool.AppHost;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.main.DfuService;
import com.zalnenor.bb10tool.standin.Bb10Device;
import com.zalnenor.bb10tool.standin.FirmwareServer;
import com.zalnenor.bb10tool.update.view.UpdateActivity;
import com.zalnenor.bb10tool.utils.CommandUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import no.nordicsemi.android.dfu.DfuBaseService;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * Pairs with AppHost.prepare in setUp; JUnit runs it after every test, including failed ones.
     */
    @After
    public void tearDown() {
        AppHost.close();
    }

    private Application app;
    private UpdateActivity activity;

    @Before
    public void setUp() {
        AppHost.prepare();
        app = RuntimeEnvironment.getApplication();
        // Comes before the listing below, because File.listFiles returns null for a folder that
        // does not exist and the loop would then throw.
        CommandUtils.ensureUpgradeFolder();
        // external storage outlives a test here: no package is left from another one
        for (String folder : new String[]{CommandUtils.UPGRADE_PATH, CommandUtils.UPGRADE_BB10S_PATH}) {
            // The isFile filter deletes plain files only; subfolders and their contents stay.
            for (File file : new File(folder).listFiles(File::isFile)) {
                file.delete();
            }
        }
    }

    /**
     * The 100 ms idle lets start-up work posted to the main looper run before the service queue is
     * cleared, so services started during start-up are not mistaken for the DFU start.
     */
    private void open() {
        activity = AppHost.open(UpdateActivity.class, null);
        AppHost.idle(100);
        shadowOf(app).clearStartedServices(); // the bound UartService
    }

    /**
     * Finds the first view under the content root whose text matches, clicks it, then idles so
     * work posted by the click handler has run before the test asserts.
     */
    private void tap(String button) {
        AppHost.findByText(activity.findViewById(android.R.id.content), button).performClick();
        AppHost.idle(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The DFU start: the intent DfuServiceInitiator gave to DfuService. */
    private Intent dfuStart() {
        // getNextStartedService removes the oldest queued start, and the assertion fails the test
        // if anything other than DfuService was started first after open().
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sends through the androidx LocalBroadcastManager, not the support-library class imported
     * above; the two are separate classes with separate instances.
     */
    private void progress(Intent broadcast, String address) {
        broadcast.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(broadcast);
        AppHost.idle(100);
    }

    @Test
    public void updatesAConnectedBb10() throws Exception {
        // A four-byte file that begins with the zip signature "PK"; the tests only check that its
        // path is handed on.
        File zip = new File(CommandUtils.UPGRADE_PATH + "bb10_v2.zip");
        Files.write(zip.toPath(), new byte[]{'P', 'K', 5, 6});
        Bb10Device bb10 = new Bb10Device(app, "BB10", "C0:11:22:33:44:55");
        open();
        tap("升级BB10");
        // Idles past one second so the scan dialog has been filled before its first row is
        // clicked.
        AppHost.idle(1100);
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.bt_scan_recycler_view);
        devices.getChildAt(0).performClick();
        AppHost.idle(1100);

        // The DFU target is the scanned address with its last byte raised by one (…:55 becomes
        // …:56), while the file path is the package written above.
        assertTrue(bb10.upgradeRequested());
        Intent start = dfuStart();
        assertEquals("C0:11:22:33:44:56", start.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), start.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals("正在搜索可升级码表", text(R.id.update_activity_normal_state));

        // A second tap during an update shows the 请等待升级完成 snackbar and starts nothing new.
        tap("升级BB10");
        TextView tip = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("请等待升级完成", tip.getText().toString());
        progress(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 42), bb10.getAddress());
        assertEquals("42%已完成", text(R.id.update_activity_normal_state));
        // Back during an update raises an alert dialog rather than simply leaving.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // An error broadcast makes the state text start with 出现错误-; the rest of the text is not
        // checked.
        progress(new Intent(DfuBaseService.BROADCAST_ERROR).putExtra(DfuBaseService.EXTRA_DATA, 4096)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER), bb10.getAddress());
        assertTrue(text(R.id.update_activity_normal_state).startsWith("出现错误-"));
        // A completion broadcast after the error still sets 完成, so an error does not stop later
        // broadcasts from updating the text.
        progress(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED), bb10.getAddress());
        assertEquals("完成", text(R.id.update_activity_normal_state));
    }

    @Test
    public void tellsAPhoneWithoutBluetoothThatItIsNotSupported() throws Exception {
        // A package is present so that missing BLE support is what ends the recovery; the adapter
        // is switched off before open() so the activity sees it from the start.
        Files.write(new File(CommandUtils.UPGRADE_PATH + "bb10_v2.zip").toPath(), new byte[]{'P', 'K', 5, 6});
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open();
        tap("恢复BB10固件");
        TextView tip = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("蓝牙不支持ble", tip.getText().toString());
    }

    @Test
    public void showsProgressAfterAPause() {
        // setup() runs create, start and resume; the pause and resume that follow check broadcasts
        // still reach the activity after it comes back.
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        activity = controller.pause().resume().get();
        progress(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 42), "C0:11:22:33:44:56");
        assertEquals("42%已完成", text(R.id.update_activity_normal_state));
        controller.pause().stop().destroy();
    }

    @Test
    public void recoversABb10WithADownloadedPackage() throws Exception {
        File served = File.createTempFile("bbs10", ".zip");
        Files.write(served.toPath(), new byte[]{'P', 'K', 1, 2, 3});
        String path = "/resources/apk/bbs10_current.zip";
        // try-with-resources closes the server even when an assertion fails.
        try (FirmwareServer server = new FirmwareServer(Collections.singletonMap(path, served)).start()) {
            Bb10Device bootloader = new Bb10Device(app, "BB10_U", "C0:11:22:33:44:66");
            open();
            tap("恢复BB10固件");
            Intent start = null;
            // Up to 100 rounds of a real 50 ms sleep plus a 1000 ms looper idle, giving the
            // download time to finish; peek leaves the start queued, so dfuStart can still pop it
            // below.
            for (int i = 0; i < 100 && start == null; i++) {
                Thread.sleep(50);
                AppHost.idle(1000);
                start = shadowOf(app).peekNextStartedService();
            }
            // The package is fetched exactly once, and a bootloader is flashed at its own address,
            // with no +1 as in the update case.
            assertEquals(1, server.requests(path));
            assertEquals(bootloader.getAddress(), dfuStart().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
            String zip = start.getStringExtra(DfuBaseService.EXTRA_FILE_PATH);
            // The download is saved under UPGRADE_PATH with the last path segment of the URL, and
            // its bytes equal the served file's.
            assertEquals(CommandUtils.UPGRADE_PATH + "bbs10_current.zip", zip);
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(zip).toPath()));
        }
    }

    @Test
    public void recoversABb10sOnlyFromItsOwnBootloader() throws Exception {
        File zip = new File(CommandUtils.UPGRADE_BB10S_PATH + "bb10s_v2.zip");
        Files.write(zip.toPath(), new byte[]{'P', 'K', 7});
        new Bb10Device(app, "BB10_U", "C0:11:22:33:44:66");
        open();
        tap("恢复BB10S固件");
        AppHost.idle(1100);
        // A BB10_U bootloader does not start a BB10S recovery; nothing is started while only it is
        // present.
        assertEquals(null, shadowOf(app).peekNextStartedService());
        // Once a BB10S_U device appears, the DFU starts against it with the package from
        // UPGRADE_BB10S_PATH.
        Bb10Device bb10s = new Bb10Device(app, "BB10S_U", "C0:11:22:33:44:77");
        AppHost.idle(1100);
        Intent start = dfuStart();
        assertEquals(bb10s.getAddress(), start.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), start.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        View state = activity.findViewById(R.id.update_activity_nonnormal_state_bb10s);
        assertEquals(View.VISIBLE, state.getVisibility());
    }
}
