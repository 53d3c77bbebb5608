/*
 * Holds one process-wide UartService reference and a device-connected flag, both reached through
 * the lazily created instance from getInstance; only getInstance is synchronized, and the setters
 * and getters take no lock.
 */
package com.zalnenor.bb10tool.bean;

import com.zalnenor.bb10tool.main.UartService;

public class BlueSingleton {
	private static BlueSingleton mBlue;
	private UartService mUart;
	private boolean mIsDeviceConnected;
	private BlueSingleton(){
		
	}
	public void setUartService(UartService uart){
		mUart = uart;
	}
	
	public UartService getUartService(){
		return mUart;
	}
	
	public void setDeviceConnectStatus(boolean status){
		mIsDeviceConnected = status;
	}
	public boolean getDeviceConnectStatus(){
		return mIsDeviceConnected;
		
	}
	public static synchronized BlueSingleton getInstance(){
		if(mBlue == null){
			mBlue = new BlueSingleton();
		}
		return mBlue;
	}
}
