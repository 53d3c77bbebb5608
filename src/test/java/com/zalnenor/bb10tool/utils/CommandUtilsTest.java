/*
 * Robolectric tests for CommandUtils: parsing a 20-byte factory-info frame, and the hex and binary
 * string helpers. The le helper writes little-endian fields into a buffer filled with 0xFF.
 */
package com.zalnenor.bb10tool.utils;

import static com.zalnenor.bb10tool.utils.CommandUtils.*;
import static org.junit.Assert.*;

import com.zalnenor.bb10tool.bean.FactoryInfo;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandUtilsTest {
	/**
	 * Writes the low len bytes of v, least significant first: 0x12345678 at 3 gives b[3]=0x78,
	 * b[4]=0x56, b[5]=0x34, b[6]=0x12.
	 */
	static void le(byte[] b, int at, long v, int len) {
		for (int i = 0; i < len; i++) b[at + i] = (byte) (v >>> 8 * i);
	}

	@Test
	public void parseFactoryInfoReadsSerialDateAndSid() {
		// 19 bytes is too short and gives null.
		assertNull(parseFactoryInfo(new byte[19]));
		byte[] b = new byte[20];
		Arrays.fill(b, (byte) 0xFF);
		le(b, 7, 20240315L, 4);
		le(b, 11, 0x0102030405060708L, 8);
		assertNull(parseFactoryInfo(b)); // all-0xff serial
		le(b, 3, 0x12345678L, 4);
		FactoryInfo f = parseFactoryInfo(b);
		assertEquals(0x12345678L, (long) f.getSerial_number());
		assertEquals(20240315L, f.getProduct_time());
		assertEquals(0x0102030405060708L, f.getSid());
		// A sid with its top bit set reads back unchanged, negative as a long.
		le(b, 11, 0x8102030405060708L, 8);
		assertEquals(0x8102030405060708L, parseFactoryInfo(b).getSid());
		// Javadoc: serial ff ff 01 2c is 0x12c; all-0xff date and sid give 0
		Arrays.fill(b, (byte) 0xFF);
		b[3] = 0x2c; b[4] = 0x01;
		f = parseFactoryInfo(b);
		assertEquals(0x12cL, (long) f.getSerial_number());
		assertEquals(0L, f.getProduct_time());
		assertEquals(0L, f.getSid());
	}

	@Test
	public void hexAndBinaryConversions() {
		// Each byte becomes two lowercase hex digits followed by a space.
		assertEquals("0a ff ", bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
		assertNull(bytesToHexString(new byte[0]));
		// bytesToHex skips only leading 0xFF bytes: ff 00 ff 0a keeps the inner ff, and all-0xFF
		// input gives an empty string.
		assertEquals("012c", bytesToHex(new byte[]{(byte) 0xFF, (byte) 0xFF, 0x01, 0x2c}));
		assertEquals("00ff0a", bytesToHex(new byte[]{(byte) 0xFF, 0x00, (byte) 0xFF, 0x0A}));
		assertEquals("", bytesToHex(new byte[]{(byte) 0xFF, (byte) 0xFF}));
		assertNull(bytesToHex(null));
		assertEquals(5, binaryString2byte("101"));
		// Eight bits wrap to a signed byte: 10000000 is 128, read as -128.
		assertEquals(-128, binaryString2byte("10000000"));
		assertEquals(-1, binaryString2byte("11111111"));
	}
}
