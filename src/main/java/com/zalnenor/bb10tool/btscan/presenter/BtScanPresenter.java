/*
 * Collects nearby devices whose name starts with "BB" from two sources, classic discovery
 * broadcasts and BLE scan callbacks, and shows them in one list through a DeviceAdapter. Both
 * sources build a DeviceScanned and pass it to findDevice on the main thread, which appends unseen
 * MACs and refreshes known ones. getBtScanDialog must run before any result arrives, because it
 * creates the adapter that findDevice and the row click handler use. A row tap hands the chosen
 * device back to the view passed in at construction.
 */
package com.zalnenor.bb10tool.btscan.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.DeviceScanned;
import com.zalnenor.bb10tool.btscan.adapter.DeviceAdapter;
import com.zalnenor.bb10tool.btscan.view.IBtScanDialogFragment;
import com.zalnenor.bb10tool.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BtScanPresenter {
    private static final String TAG = BtScanPresenter.class.getSimpleName();

    private IBtScanDialogFragment iBtScanDialogFragment;
    private Activity activity;
    private BluetoothReceive mBluetoothReceive;
    /**
     * Holds the same DeviceScanned objects as the adapter's list, because findDevice adds each
     * object to both, so changing an RSSI here changes what the adapter binds.
     */
    private List<DeviceScanned> deviceScannedList;
    private DeviceAdapter deviceAdapter;

    private OnItemClickListener onItemClickListener;

    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Time of the last full list refresh in milliseconds; starting at 0 makes the first RSSI
     * update refresh at once.
     */
    private long lastUpdateSignalTime = 0;

    public BtScanPresenter(final IBtScanDialogFragment iBtScanDialogFragment, Activity ctx) {
        this.iBtScanDialogFragment = iBtScanDialogFragment;
        activity = ctx;
        deviceScannedList = new ArrayList<>();

        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                // The work is posted to the UI thread so findDevice, which changes the list and
                // the adapter, runs on the same thread as it does for the broadcast receiver.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (device.getName() != null && !device.getName().isEmpty() && device.getName().startsWith("BB")) {
                            DeviceScanned deviceScanned = new DeviceScanned();
                            deviceScanned.setDeviceName(device.getName());
                            deviceScanned.setMac(device.getAddress());
                            deviceScanned.setRssi(rssi);
                            findDevice(deviceScanned);
                        }
                    }
                });
            }
        };


        onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                iBtScanDialogFragment.selectedDeviceScanned(deviceAdapter.getItem(position));
            }
        };
    }

    /**
     * 获取BtScanFragment对话框
     */
    public Dialog getBtScanDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = LayoutInflater.from(ctx).inflate(R.layout.bt_scan_dialog_fragment, null);

        RecyclerView recyclerView = view.findViewById(R.id.bt_scan_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        // findDevice and the click handler both read this field, so this method has to run before
        // the first scan result or row tap.
        deviceAdapter = new DeviceAdapter(ctx, onItemClickListener);
        recyclerView.setAdapter(deviceAdapter);

        return builder.setView(view).create();
    }

    /**
     * 注册蓝牙搜索广播
     */
    public void registerBtReceive() {
        mBluetoothReceive = new BluetoothReceive();
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered without a handler, so onReceive runs on the main thread, the same thread the
        // LE callback posts its work to.
        activity.registerReceiver(mBluetoothReceive, intentFilter);
    }

    /**
     * 取消注册蓝牙搜索广播
     */
    public void unRigisterBtReceive() {
        // Unregisters only while a receiver is held, then clears the field, so calling this twice
        // or before registering does nothing.
        if (mBluetoothReceive != null) {
            activity.unregisterReceiver(mBluetoothReceive);
            mBluetoothReceive = null;
        }
    }

    /**
     * No method here starts a scan; callers pass this callback to the BLE scan they run, which
     * links LE results to findDevice.
     */
    public BluetoothAdapter.LeScanCallback getLeScanCallback() {
        return leScanCallback;
    }

    /**
     * 经典蓝牙搜索结果广播接收
     */
    public class BluetoothReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.i(TAG, "foundDevice");

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If the broadcast carries no RSSI, the default 0 is used, which the adapter shows
                // as the strongest, four-bar icon.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
                if (device.getName() != null && !device.getName().isEmpty() && device.getName().startsWith("BB")) {
                    DeviceScanned deviceScanned = new DeviceScanned();
                    deviceScanned.setDeviceName(device.getName());
                    deviceScanned.setMac(device.getAddress());
                    deviceScanned.setRssi(rssi);
                    findDevice(deviceScanned);
                }
            }
        }
    }

    /**
     * 新设备加入列表，已有设备更新信号强度（列表刷新间隔至少1秒）
     */
    public void findDevice(DeviceScanned deviceScanned) {
        // Matches by MAC. A known device only gets its RSSI replaced, and the rows redraw at most
        // once per 1000 ms, while a new device is appended to both lists and inserted at once. For
        // example, after a refresh at t, an update at t+400 is stored without a redraw and one at
        // t+1100 redraws the list.
        boolean isExist = false;
        for (DeviceScanned deviceScannedListTmp : deviceScannedList) {
            String mac = deviceScanned.getMac();
            if (deviceScannedListTmp.getMac().equals(mac)) {
                deviceScannedListTmp.setRssi(deviceScanned.getRssi());
                isExist = true;
            }
        }
        if (!isExist) {
            deviceScannedList.add(deviceScanned);
            deviceAdapter.addOne(deviceScanned);
        } else {
            long now = System.currentTimeMillis();
            if (now - lastUpdateSignalTime >= 1000L) {
                deviceAdapter.notifyDataSetChanged();
                lastUpdateSignalTime = now;
            }
        }
    }
}
