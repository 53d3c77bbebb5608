/*
 * Coordinates a firmware update from locating the package to starting the DFU transfer.
 * prepareUpdateFile looks for a zip in the device type's upgrade folder, or downloads one through
 * UpdateModel, and reports the path to the view via updateFilePrepared. The view then calls
 * ensureBluetooth and searchBB10U, which run classic discovery (through BluetoothReceive) and an
 * LE scan at once. Both scans feed findCorrectDevice. The first device whose name matches the
 * current type stops both scans and starts a DFU job with the zip path. deviceType must be set
 * before prepareUpdateFile or any search, because every branch reads it.
 */
package com.zalnenor.bb10tool.update.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zalnenor.bb10tool.main.DfuService;
import com.zalnenor.bb10tool.update.model.UpdateModel;
import com.zalnenor.bb10tool.update.view.IUpdateActivity;
import com.zalnenor.bb10tool.utils.CommandUtils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * @description：固件升级Presenter类
 */

public class UpdatePresenter {
    private static final String TAG = UpdatePresenter.class.getSimpleName();
    private UpdateModel updateModel;
    private IUpdateActivity iUpdateActivity;
    private Activity activity;

    /**
     * Obtained lazily in ensureBluetooth. searchBB10U does nothing while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created on demand in searchBB10U and set to null in stopSearchBB10U, so each new search gets
     * a fresh callback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * A non-null value means the receiver is currently registered. This keeps registering and
     * unregistering paired.
     */
    private BluetoothReceive bluetoothReceive;
    /**
     * Set either from a zip found on disk or from a finished download. findCorrectDevice uses it
     * when the view has no path of its own.
     */
    private String filePath;//固件文件地址
    private int deviceType = 0;//0 未指定 1 BB10 2 BB10S
    /**
     * Address of the first matching device in the current search. It is cleared when a search
     * starts. Because both scans report the same device, this guard lets only one DFU job start
     * per search.
     */
    private String hasFoundMac = null;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }



    /**
     * The Activity is used to register the receiver, to post scan results to the UI thread, and as
     * the context that starts the DFU service.
     */
    public UpdatePresenter(IUpdateActivity iUpdateActivity_,Activity activity_){
        iUpdateActivity = iUpdateActivity_;
        activity = activity_;
        updateModel = new UpdateModel();
    }

    //确保蓝牙开启
    public void ensureBluetooth(Context context){
        // The adapter is fetched once and then reused on later calls.
        if(mBluetoothAdapter==null){
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // A null adapter is taken to mean the phone has no Bluetooth, which is reported as
        // bleNotSupported.
        if(mBluetoothAdapter!=null){
            if(!mBluetoothAdapter.isEnabled()){
                iUpdateActivity.bluetoothNotOpened();
            }else{
                Log.i(TAG,"去搜索BB10_U设备");
                searchBB10U();
            }
        }else{
            //设备不支持蓝牙
            iUpdateActivity.bleNotSupported();
        }
    }

    //更新界面要去搜索BB10_U设备了
    public void searchBB10U(){
        // Scanning cannot run on a missing or disabled adapter. Callers re-enter here once
        // Bluetooth is on.
        if(mBluetoothAdapter==null||!mBluetoothAdapter.isEnabled()){
            return;
        }
        // Registers for ACTION_FOUND only when no receiver is already registered, so a repeat
        // search does not register twice.
        if(bluetoothReceive==null){
            bluetoothReceive = new BluetoothReceive();
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            activity.registerReceiver(bluetoothReceive,filter);
        }
        if(leScanCallback==null){
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // LE scan results are posted to the UI thread. This means findCorrectDevice
                    // and hasFoundMac are only touched on the main thread, the same thread the
                    // broadcast receiver runs on.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG,"foundDevice--by--leScanCallback");
                            findCorrectDevice(device);
                        }
                    });

                }
            };
        }
        // Cleared before the scans start, so a device matched in an earlier search can match
        // again.
        hasFoundMac = null;
        mBluetoothAdapter.startDiscovery();
        mBluetoothAdapter.startLeScan(leScanCallback);
    }

    //寻找需要的设备
    private void findCorrectDevice(BluetoothDevice device){
        // Type 1 accepts only a device named BB10_U. If that device is reported by the LE scan and
        // then by discovery, the second report finds hasFoundMac already set and is ignored.
        if(getDeviceType()==1&&"BB10_U".equals(device.getName())&&hasFoundMac==null){
            Log.i(TAG,"找到了匹配的设备");
            hasFoundMac = device.getAddress();
            // Scanning is stopped before the DFU job starts.
            stopSearchBB10U();
            final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                    .setDeviceName(device.getName())
                    .setKeepBond(true);
            // A path held by the view takes precedence. The presenter's own filePath is the
            // fallback.
            final String path =iUpdateActivity.getFilePath()==null?filePath:iUpdateActivity.getFilePath();
            starter.setZip(path);
            starter.start(activity, DfuService.class);
        }else if(getDeviceType()==2&&"BB10S_U".equals(device.getName())&&hasFoundMac==null){
            Log.i(TAG,"找到了匹配的设备");
            hasFoundMac = device.getAddress();
            stopSearchBB10U();
            final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                    .setDeviceName(device.getName())
                    .setKeepBond(true);
            final String path =iUpdateActivity.getFilePath()==null?filePath:iUpdateActivity.getFilePath();
            starter.setZip(path);
            starter.start(activity, DfuService.class);
        }
    }

    //停止寻找BB10_U设备
    public void stopSearchBB10U(){
        if(mBluetoothAdapter!=null){
            mBluetoothAdapter.stopLeScan(leScanCallback);
            // Set to null so the next searchBB10U builds a new callback.
            leScanCallback = null;
            mBluetoothAdapter.cancelDiscovery();
            // Unregisters only if a receiver was registered.
            if(bluetoothReceive!=null){
                Log.i(TAG,"取消蓝牙设备搜索监听器");
                activity.unregisterReceiver(bluetoothReceive);
                bluetoothReceive = null;
            }
        }
    }

    //准备好更新包
    public void prepareUpdateFile(){
        // Runs before either folder is listed.
        CommandUtils.ensureUpgradeFolder();
        if(getDeviceType()==1){
            //bb10
            File fileBB10 = new File(CommandUtils.UPGRADE_PATH);
            String[] files = fileBB10.list();
            // An empty folder triggers a download. updateFilePrepared is then reached
            // asynchronously through onFileDownloadListener, not from this method.
            if(files.length==0){
                //无升级文件--需要去下载个
                Log.e(TAG,"无升级文件--需要去下载个");
                updateModel.downloadUpdateFile(onFileDownloadListener,getDeviceType());
            }else{
                String findFilePath = null;
                for(String filename : files){
                    // Takes the first name ending in .zip or .ZIP in list order. A mixed-case
                    // suffix such as .Zip does not match, and it leads to a download instead.
                    if(filename.endsWith(".zip")||filename.endsWith(".ZIP")){
                        findFilePath = CommandUtils.UPGRADE_PATH+filename;
                        break;
                    }
                }
                if(findFilePath==null){
                    //无合适升级文件
                    Log.e(TAG,"无升级文件--需要去下载个");
                    updateModel.downloadUpdateFile(onFileDownloadListener,getDeviceType());
                }else{
                    //找到了可用文件
                    Log.i(TAG,"存在升级文件");
                    // Stores the path for findCorrectDevice before notifying the view, which goes
                    // on to start the search.
                    filePath = findFilePath;
                    iUpdateActivity.updateFilePrepared(findFilePath);
                }
            }

        }else if(getDeviceType()==2){
            // The BB10S branch repeats the same search-or-download logic against its own folder.
            File fileBB10S = new File(CommandUtils.UPGRADE_BB10S_PATH);
            String[] files = fileBB10S.list();
            if(files.length==0){
                //无升级文件--需要去下载个
                Log.e(TAG,"无升级文件--需要去下载个");
                updateModel.downloadUpdateFile(onFileDownloadListener,getDeviceType());
            }else{
                String findFilePath = null;
                for(String filename : files){
                    if(filename.endsWith(".zip")||filename.endsWith(".ZIP")){
                        findFilePath = CommandUtils.UPGRADE_BB10S_PATH+filename;
                        break;
                    }
                }
                if(findFilePath==null){
                    //无合适升级文件
                    Log.e(TAG,"无升级文件--需要去下载个");
                    updateModel.downloadUpdateFile(onFileDownloadListener,getDeviceType());
                }else{
                    //找到了可用文件
                    Log.i(TAG,"存在升级文件");
                    filePath = findFilePath;
                    iUpdateActivity.updateFilePrepared(findFilePath);
                }
            }
        }

    }

    //蓝牙设备发现广播接收器
    public class BluetoothReceive extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                Log.i(TAG,"foundDevice--by--receiver");
                // The found device is carried in EXTRA_DEVICE and goes through the same matching
                // as LE scan results.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                findCorrectDevice(device);
            }
        }
    }

    /**
     * Bridges a finished download back into the same state and view callback used when a zip is
     * already on disk.
     */
    UpdateModel.OnFileDownloadListener onFileDownloadListener = new UpdateModel.OnFileDownloadListener() {
        @Override
        public void onFileDownloadFinished(String filePath) {
            // The qualified name is needed because the parameter shadows the field.
            UpdatePresenter.this.filePath = filePath;
            iUpdateActivity.updateFilePrepared(filePath);
        }
    };


}
