package com.zalnenor.bb10tool.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.igpsport.fit.ISendPackage;
import com.zalnenor.bb10tool.bean.BlueSingleton;
import com.zalnenor.bb10tool.bean.DeviceLine;
import com.zalnenor.bb10tool.command.CustomFitCommand;
import com.zalnenor.bb10tool.command.DeleteMultiRouteCommand;
import com.zalnenor.bb10tool.command.GetLinesListCommand;
import com.zalnenor.bb10tool.command.GetSingleFit;
import com.zalnenor.bb10tool.main.UartService;
import com.zalnenor.bb10tool.utils.CommandUtils;

import java.util.List;

/**
 * 与码表通信的界面基类：接收UartService的广播，经串口发送指令
 */
public abstract class BaseActivity extends AppCompatActivity implements ISendPackage {
    protected int contentId;
    /**
     * 当前发出的指令类型（CustomFitCommand.CustomFitCommandType）
     */
    protected int type = -1;
    private boolean receiverRegistered = false;

    private final BroadcastReceiver uartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UartService.ACTION_GATT_CONNECTED.equals(action)) {
                BlueSingleton.getInstance().setDeviceConnectStatus(true);
                gattConnected();
            } else if (UartService.ACTION_GATT_DISCONNECTED.equals(action)) {
                BlueSingleton.getInstance().setDeviceConnectStatus(false);
                gattDisconnected();
            } else if (UartService.ACTION_NOTIFICATION_ENABLED.equals(action)) {
                notificationCompleted();
            } else if (UartService.ACTION_DATA_AVAILABLE.equals(action)) {
                receive(intent.getByteArrayExtra(UartService.EXTRA_DATA));
            } else if (UartService.DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
                uartNotSupport();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContentViewId();
        setContentView(contentId);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UartService.ACTION_GATT_CONNECTED);
        filter.addAction(UartService.ACTION_GATT_DISCONNECTED);
        filter.addAction(UartService.ACTION_NOTIFICATION_ENABLED);
        filter.addAction(UartService.ACTION_DATA_AVAILABLE);
        filter.addAction(UartService.DEVICE_DOES_NOT_SUPPORT_UART);
        LocalBroadcastManager.getInstance(this).registerReceiver(uartReceiver, filter);
        receiverRegistered = true;
        initView();
    }

    /**
     * 设置contentId
     */
    public abstract void getContentViewId();

    public abstract void initView();

    public abstract void gattConnected();

    public abstract void gattDisconnected();

    /**
     * 通知已打开，可以收发数据
     */
    public abstract void notificationCompleted();

    public abstract void receive(byte[] data);

    public abstract void uartNotSupport();

    /**
     * 取消广播接收，重复调用无影响
     */
    public void removeReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uartReceiver);
            receiverRegistered = false;
        }
    }

    public UartService getBlueService() {
        return BlueSingleton.getInstance().getUartService();
    }

    public void setService(UartService service) {
        BlueSingleton.getInstance().setUartService(service);
    }

    /**
     * 经串口RX发送一包数据
     */
    @Override
    public void send(byte[] buff) {
        getBlueService().writeRXCharacteristic(buff);
    }

    /**
     * 让码表进入升级模式
     */
    public void dfuUpgrade() {
        type = CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_UPGRADE;
        new CustomFitCommand(this, type).send();
    }

    public void getLinesList() {
        CommandUtils.ensureRecordFolder();
        type = CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_GET_LINE_LIST;
        new GetLinesListCommand(this, this).send();
    }

    public void getSingleFit(DeviceLine deviceLine) {
        CommandUtils.ensureRecordFolder();
        type = CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_GET_ONE_LINE;
        new GetSingleFit(this, this, deviceLine.getLocalTime(), deviceLine.getDateTime()).send();
    }

    public void deleteMultiRecords(List<Long> localTimeList) {
        CommandUtils.ensureRecordFolder();
        type = CustomFitCommand.CustomFitCommandType.CUSTOME_TYPE_DELETE_MULTI_LINE;
        new DeleteMultiRouteCommand(this, this, localTimeList).send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeReceiver();
    }
}
