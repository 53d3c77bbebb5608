/*
 * Carries one entry's display text, local timestamp, size, status and download percentage, and can
 * travel between Android components as a Parcelable. A copy rebuilt from a Parcel through CREATOR
 * gets back the five written fields but has dateTime null and isSelected false.
 */
package com.zalnenor.bb10tool.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmin.fit.DateTime;

public class DeviceLine implements Parcelable {

	private String displayTime;
	private long localTime;

	private DateTime dateTime;
	private double size;
	/**
	 * Stays 0 until setStatus is called; the Parcel constructor overwrites it with the parcelled
	 * value.
	 */
	private int status = 0;
    private double downPercent;
	private boolean isSelected;
	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public long getLocalTime() {
		return localTime;
	}

	public void setLocalTime(long localTime) {
		this.localTime = localTime;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public double getDownPercent() {
        return downPercent;
    }

    public void setDownPercent(double downPercent) {
        this.downPercent = downPercent;
    }
    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected){
        this.isSelected = isSelected;
    }
	@Override
	public int describeContents() {
		return 0;
	}

	// dateTime and isSelected are not parcelled
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayTime);
		dest.writeLong(localTime);
		dest.writeDouble(size);
		dest.writeInt(status);
        dest.writeDouble(downPercent);
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them (string, long, double, int,
	 * double); adding or reordering a field on one side without the other shifts every later read
	 * onto the wrong value.
	 */
	public DeviceLine(Parcel parcel){
		displayTime = parcel.readString();
		localTime   = parcel.readLong();
		size = parcel.readDouble();
		status = parcel.readInt();
        downPercent = parcel.readDouble();
	}
	/**
	 * Android uses this to rebuild single instances and arrays when a Parcel is read back, so it
	 * must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<DeviceLine> CREATOR = new Creator<DeviceLine>() {

		@Override
		public DeviceLine[] newArray(int size) {
			return new DeviceLine[size];
		}

		@Override
		public DeviceLine createFromParcel(Parcel source) {
			return new DeviceLine(source);
		}
	};
	/**
	 * Leaves every field at its default (null strings and DateTime, 0 numbers, false selection)
	 * for filling through the setters.
	 */
	public DeviceLine(){
		
	}

    @Override
    public String toString() {
        return "DeviceLine{" +
                "displayTime='" + displayTime + '\'' +
                ", localTime=" + localTime +
                ", dateTime=" + dateTime +
                ", size=" + size +
                ", status=" + status +
                ", downPercent=" + downPercent +
                ", isSelected=" + isSelected +
                '}';
    }
}
