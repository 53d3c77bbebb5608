/*
 * Application subclass that initializes the Baidu map SDK with the application context when the
 * process starts.
 */
package com.zalnenor.bb10tool.myapplication;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * 自定义的Application
 *
 * */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
    }
}
