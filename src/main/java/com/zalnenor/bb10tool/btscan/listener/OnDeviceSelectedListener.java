/*
 * Callback that receives the scanned device the user has selected.
 */
package com.zalnenor.bb10tool.btscan.listener;

import com.zalnenor.bb10tool.bean.DeviceScanned;

/**
 * 选择设备方法监听
 */

public interface OnDeviceSelectedListener {
    void onDeviceSelected(DeviceScanned device);
}
