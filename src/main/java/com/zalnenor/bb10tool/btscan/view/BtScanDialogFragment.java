package com.zalnenor.bb10tool.btscan.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalnenor.bb10tool.bean.DeviceScanned;
import com.zalnenor.bb10tool.btscan.listener.OnDeviceSelectedListener;
import com.zalnenor.bb10tool.btscan.presenter.BtScanPresenter;

/**
 * 蓝牙扫描对话框，选中的设备交给所在Activity（OnDeviceSelectedListener）
 */
public class BtScanDialogFragment extends DialogFragment implements IBtScanDialogFragment {
    private BtScanPresenter btScanPresenter;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        btScanPresenter = new BtScanPresenter(this, getActivity());
        Dialog dialog = btScanPresenter.getBtScanDialog(getActivity());
        scanDevice();
        return dialog;
    }

    @Override
    public void scanDevice() {
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        btScanPresenter.registerBtReceive();
        mBluetoothAdapter.startDiscovery();
        mBluetoothAdapter.startLeScan(btScanPresenter.getLeScanCallback());
    }

    @Override
    public void stopScanDevice() {
        mBluetoothAdapter.stopLeScan(btScanPresenter.getLeScanCallback());
        mBluetoothAdapter.cancelDiscovery();
        btScanPresenter.unRigisterBtReceive();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        stopScanDevice();
        super.onDismiss(dialog);
    }

    @Override
    public void selectedDeviceScanned(DeviceScanned deviceScanned) {
        ((OnDeviceSelectedListener) getActivity()).onDeviceSelected(deviceScanned);
        dismiss();
    }
}
