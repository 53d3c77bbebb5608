/*
 * View operations for the scan dialog; the presenter calls selectedDeviceScanned when a row is
 * tapped.
 */
package com.zalnenor.bb10tool.btscan.view;

import com.zalnenor.bb10tool.bean.DeviceScanned;

/**
 * 蓝牙扫描对话框视图接口
 */

public interface IBtScanDialogFragment {
    void scanDevice();
    void stopScanDevice();
    void selectedDeviceScanned(DeviceScanned deviceScanned);
}
