/*
 * Screen that runs firmware updates and implements the view side of UpdatePresenter. On the normal
 * path, upgradeBB10 lets the user pick a device in a scan dialog and connects through the bound
 * UartService. When notificationCompleted fires, it calls dfuUpgrade and asks the presenter to
 * prepare the package. The two resume paths skip the connection and prepare the package right
 * away. The presenter then calls updateFilePrepared, which checks Bluetooth and starts the search
 * for an updatable device. A DFU progress listener, registered only while the screen is resumed,
 * writes each state into the text view chosen by device type. isUpdating blocks a second start and
 * triggers the back-key confirmation. It is cleared on completion, abort, error, or a refused
 * Bluetooth enable request.
 */
package com.zalnenor.bb10tool.update.view;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.base.BaseActivity;
import com.zalnenor.bb10tool.bean.DeviceScanned;
import com.zalnenor.bb10tool.btscan.listener.OnDeviceSelectedListener;
import com.zalnenor.bb10tool.btscan.view.BtScanDialogFragment;
import com.zalnenor.bb10tool.main.UartService;
import com.zalnenor.bb10tool.update.presenter.UpdatePresenter;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * @description：升级Activity
 */

public class UpdateActivity extends BaseActivity implements IUpdateActivity,OnDeviceSelectedListener{

    /**
     * Status text for the BB10 recovery path.
     */
    private TextView nonNormalStateTextView;
    /**
     * Status text for the normal-connection path. Every state update writes to it, whatever the
     * type.
     */
    private TextView normalStateTextView;
    /**
     * Status text for the BB10S recovery path.
     */
    private TextView nonNormalStateTextViewBB10S;
    private UpdatePresenter updatePresenter;
    /**
     * Path reported by the presenter. It is returned through getFilePath and preferred by the
     * presenter when it starts DFU.
     */
    private String filePath;
    /**
     * True from the moment an upgrade starts until it completes, aborts, fails, or Bluetooth
     * enabling is refused.
     */
    private boolean isUpdating = false;

    @Override
    public void getContentViewId() {
        contentId = R.layout.update_activity;
    }

    @Override
    public void initView() {
        nonNormalStateTextView = findViewById(R.id.update_activity_nonnormal_state);
        nonNormalStateTextViewBB10S = findViewById(R.id.update_activity_nonnormal_state_bb10s);
        normalStateTextView = findViewById(R.id.update_activity_normal_state);
        // The activity serves as both the view interface and the Activity the presenter needs.
        updatePresenter = new UpdatePresenter(this,this);
        // The service reference is filled in later, in mServiceConnection.onServiceConnected.
        bindService(new Intent(this,UartService.class),mServiceConnection,Context.BIND_AUTO_CREATE);
    }

    //BB10正常连接
    public void upgradeBB10(View view){
        // Ignores taps while an update is running and shows a wait message instead.
        if(!isUpdating){
            isUpdating = true;
            // The type is set before the dialog opens, so that prepareUpdateFile, reached later
            // from notificationCompleted, takes the BB10 branch.
            updatePresenter.setDeviceType(1);
            nonNormalStateTextView.setVisibility(View.INVISIBLE);
            normalStateTextView.setVisibility(View.VISIBLE);
            BtScanDialogFragment btScanDialogFragment = new BtScanDialogFragment();
            btScanDialogFragment.show(getFragmentManager(),"updateActivity");
        }else{
            Snackbar.make(view,"请等待升级完成",Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceSelected(DeviceScanned deviceScanned) {
        // Connects to the selected device's MAC through the bound UartService. The flow continues
        // in notificationCompleted.
        getBlueService().connect(deviceScanned.getMac());
    }

    @Override
    public void receive(byte[] data) {}
    @Override
    public void uartNotSupport() {}
    @Override
    public void gattConnected() {}
    @Override
    public void gattDisconnected() {}

    @Override
    public void notificationCompleted() {
        // The package is prepared only after this step. Its result then arrives in
        // updateFilePrepared.
        dfuUpgrade();
        normalStateTextView.setText("正在准备升级包");
        updatePresenter.prepareUpdateFile();
    }

    //非正常状态恢复固件 BB10
    public void resumeUpgradeBB10(View view){
        if(!isUpdating){
            isUpdating = true;
            nonNormalStateTextView.setText("正在准备升级包");
            // The type must be set before prepareUpdateFile, because that method branches on it.
            updatePresenter.setDeviceType(1);
            updatePresenter.prepareUpdateFile();
            nonNormalStateTextView.setVisibility(View.VISIBLE);
            normalStateTextView.setVisibility(View.INVISIBLE);

        }else{
            Snackbar.make(view,"请等待升级完成",Snackbar.LENGTH_SHORT).show();
        }

    }

    //非正常状态恢复固件 BB10s
    public void resumeUpgradeBB10s(View view){
        if(!isUpdating){
            isUpdating = true;
            nonNormalStateTextViewBB10S.setText("正在准备升级包");
            // Type 2 steers the folder, the download and the device name toward BB10S.
            updatePresenter.setDeviceType(2);
            updatePresenter.prepareUpdateFile();
            nonNormalStateTextViewBB10S.setVisibility(View.VISIBLE);
            normalStateTextView.setVisibility(View.INVISIBLE);
        }else{
            Snackbar.make(view,"请等待升级完成",Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public void updateFilePrepared(String path) {
        // With device type 0 neither recovery view changes. Only the normal-path text is updated.
        if(updatePresenter.getDeviceType()==1){
            nonNormalStateTextView.setText("正在搜索可升级码表");
        }else if(updatePresenter.getDeviceType()==2){
            nonNormalStateTextViewBB10S.setText("正在搜索可升级码表");
        }
        normalStateTextView.setText("正在搜索可升级码表");
        // If Bluetooth is off, ensureBluetooth requests enabling and the searchBB10U call below
        // returns at its guard. If it is on, the search starts here and is restarted by the call
        // below, which clears hasFoundMac again.
        updatePresenter.ensureBluetooth(this);
        filePath = path;
        updatePresenter.searchBB10U();
    }

    /**
     * Each callback writes its status into the text view for the current device type and into the
     * normal-path view.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            if(updatePresenter.getDeviceType()==1){
                nonNormalStateTextView.setText("正在连接可升级码表");
            }else if(updatePresenter.getDeviceType()==2){
                nonNormalStateTextViewBB10S.setText("正在连接可升级码表");
            }
            normalStateTextView.setText("正在连接可升级码表");
        }
        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }
        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            if(updatePresenter.getDeviceType()==1){
                nonNormalStateTextView.setText("准备就绪，开始升级！");
            }else if(updatePresenter.getDeviceType()==2){
                nonNormalStateTextViewBB10S.setText("准备就绪，开始升级！");
            }
            normalStateTextView.setText("准备就绪，开始升级！");
        }
        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }
        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // For example, percent 42 gives "42%已完成".
            String progress = percent+"%已完成";
            if(updatePresenter.getDeviceType()==1){
                nonNormalStateTextView.setText(progress);
            }else if(updatePresenter.getDeviceType()==2){
                nonNormalStateTextViewBB10S.setText(progress);
            }
            normalStateTextView.setText(progress);
        }
        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }
        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Cleared so the user can start another upgrade or leave without the confirmation
            // dialog.
            isUpdating = false;
            if(updatePresenter.getDeviceType()==1){
                nonNormalStateTextView.setText("完成");
            }else if(updatePresenter.getDeviceType()==2){
                nonNormalStateTextViewBB10S.setText("完成");
            }
            normalStateTextView.setText("完成");
        }
        @Override
        public void onDfuAborted(final String deviceAddress) {
            // An abort clears the flag but leaves the last status text in place.
            isUpdating = false;
        }
        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            String errorMsg = "出现错误-"+message;
            if(updatePresenter.getDeviceType()==1){
                nonNormalStateTextView.setText(errorMsg);
            }else if(updatePresenter.getDeviceType()==2){
                nonNormalStateTextViewBB10S.setText(errorMsg);
            }
            normalStateTextView.setText(errorMsg);
            // The error message is shown and the flag is cleared, so a retry is allowed.
            isUpdating = false;
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // Initialization runs as soon as the binder arrives. It must finish before
            // onDeviceSelected can connect.
            setService(((UartService.LocalBinder) rawBinder).getService());
            getBlueService().initialize();
        }

        public void onServiceDisconnected(ComponentName classname) {
            setService(null);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Progress is received only between onResume and onPause. Events while the screen is
        // paused do not update the views.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }


    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan and unregisters the discovery receiver before the Activity goes
        // away.
        updatePresenter.stopSearchBB10U();
        if(mServiceConnection!=null){
            unbindService(mServiceConnection);
            // Set to null so the service cannot be unbound a second time.
            mServiceConnection = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during an update asks for confirmation. Choosing the exit button finishes the
        // Activity.
        if(isUpdating&&keyCode==KeyEvent.KEYCODE_BACK){
            new AlertDialog.Builder(UpdateActivity.this).setTitle("提示").setMessage("正在进行升级操作，确定要退出？")
                    .setNegativeButton("继续升级",null)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create().show();
            // Returning true consumes the key, so the Activity stays open while the dialog is
            // shown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void bleNotSupported() {
        Snackbar.make(nonNormalStateTextView,"蓝牙不支持ble",Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void bluetoothNotOpened() {
        // The search text is shown here already. The search itself starts only after the user
        // enables Bluetooth.
        if(updatePresenter.getDeviceType()==1){
            nonNormalStateTextView.setText("正在搜索可升级码表");
        }else if(updatePresenter.getDeviceType()==2){
            nonNormalStateTextViewBB10S.setText("正在搜索可升级码表");
        }
        normalStateTextView.setText("正在搜索可升级码表");
        //请求开启蓝牙，开启后在onActivityResult中开始搜索
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(enableBtIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Bluetooth-enable request is handled here.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Bluetooth is now on, so the search guard passes.
                updatePresenter.searchBB10U();
            } else {
                // On refusal the update is abandoned and the flag is cleared, so a new attempt can
                // start.
                isUpdating = false;
            }
        }
    }


}
