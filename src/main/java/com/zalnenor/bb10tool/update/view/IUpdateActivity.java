/*
 * Callbacks the presenter uses to read the chosen firmware path and to report Bluetooth and
 * package state.
 */
package com.zalnenor.bb10tool.update.view;

/**
 * @description：升级更新页面实现的接口
 */

public interface IUpdateActivity {
    String getFilePath();

    void bleNotSupported();

    void bluetoothNotOpened();

    void updateFilePrepared(String path);

}
