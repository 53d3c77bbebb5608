package com.zalnenor.bb10tool.record.view;

import com.zalnenor.bb10tool.base.BaseActivity;
import com.zalnenor.bb10tool.bean.DeviceLine;

import java.util.Map;

/**
 * 记录管理界面接口
 */
public interface IRecordActivity {
    void showConnectTip();

    BaseActivity getActivity();

    void showSuccessTip();

    /**
     * 已转化的记录与其xml文件路径
     */
    Map<DeviceLine, String> getXmlRecordMap();

    void showSingleParseFinish();

    /**
     * 记录转化失败
     */
    void showParseError(DeviceLine deviceLine);
}
