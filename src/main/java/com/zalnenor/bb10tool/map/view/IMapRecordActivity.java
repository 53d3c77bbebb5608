/*
 * Callbacks a map record screen exposes: show record text, hand out its BaiduMap, start a save and
 * report the save outcome.
 */
package com.zalnenor.bb10tool.map.view;

import com.baidu.mapapi.map.BaiduMap;

/**
 * 地图记录界面接口
 * */
public interface IMapRecordActivity {

    void showRecordData(String str);

    BaiduMap getBaiduMap();

    void saveRecordFile();

    void saveRecordSuccess();

    void saveRecordFailed();

    void showEmptyTrackMsg();

    void showSuccessDialog();
}
