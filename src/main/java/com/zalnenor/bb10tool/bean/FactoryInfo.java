/*
 * Holds a serial number, a production time and a sid as plain fields, with a one-line toString.
 */
package com.zalnenor.bb10tool.bean;

public class FactoryInfo {
	private Long serial_number;
	private long product_time;
	private Long sid;
	public FactoryInfo() {}
	
	public Long getSerial_number() {
		return serial_number;
	}
	public void setSerial_number(Long serial_number) {
		this.serial_number = serial_number;
	}
	public long getProduct_time() {
		return product_time;
	}
	public void setProduct_time(long product_time) {
		this.product_time = product_time;
	}
	/**
	 * sid is a boxed Long, so calling getSid before setSid unboxes null and throws
	 * NullPointerException.
	 */
	public long getSid() {
		return sid;
	}
	public void setSid(long sid) {
		this.sid = sid;
	}
	@Override
	public String toString() {
		return "FactoryInfo{serial_number=" + serial_number
				+ ", product_time=" + product_time + ", sid=" + sid + "}";
	}
	
}
