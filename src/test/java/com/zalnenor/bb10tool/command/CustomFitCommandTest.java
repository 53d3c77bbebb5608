/*
 * Checks the 20-byte frames CustomFitCommand hands to its sender for each command type. check()
 * builds the expected frame from a header, a fill byte up to byte 18 and a CRC-8 over bytes 0 to
 * 18. It then compares that with the single frame captured in a list. sid and sn are fields so the
 * SID cases can change them before each check.
 */
package com.zalnenor.bb10tool.command;

import static com.zalnenor.bb10tool.command.CustomFitCommand.CustomFitCommandType.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFitCommandTest {
	/**
	 * The fixed-type checks leave these at 1; their frames must not depend on them.
	 */
	long sid = 1, sn = 1;

	/** Expects one frame: head, fill to byte 18, CRC-8 (poly 7, init 0, MSB first). */
	void check(int type, int fill, int... head) {
		List<byte[]> sent = new ArrayList<>();
		// sent::add captures each frame the command writes, in place of a Bluetooth link.
		CustomFitCommand cmd = new CustomFitCommand(sent::add, type);
		cmd.setSidSn(sid, sn);
		cmd.send();
		byte[] e = new byte[20];
		int crc = 0;
		// i stops at 18, so the CRC covers every byte before its own slot, byte 19.
		for (int i = 0; i < 19; i++) {
			e[i] = (byte) (i < head.length ? head[i] : fill);
			crc ^= e[i] & 0xFF;
			// After XOR-ing a byte in, the loop shifts left eight times, XOR-ing 0x07 whenever a
			// set top bit falls out; the 0xFF mask keeps the value at 8 bits.
			for (int k = 0; k < 8; k++) crc = ((crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1) & 0xFF;
		}
		e[19] = (byte) crc;
		// Exactly one frame must be sent per command.
		assertEquals(1, sent.size());
		assertArrayEquals("type " + type, e, sent.get(0));
	}

	@Test
	public void framesOfFixedTypes() {
		int[][] e8 = {{CUSTOME_TYPE_UPGRADE, 0x00}, {CUSTOME_TYPE_FACTORY_RESET, 0x02}, {CUSTOME_TYPE_RECOVER_DEFAULT, 0x03},
				{CUSTOME_TYPE_CLEAR_DEVICE_DATA, 0x04}, {CUSTOME_TYPE_GET_SID, 0x81}, {CUSTOME_TYPE_GET_SN, 0x85}};
		// Each of these is AA E8 followed by its own code, with the rest filled with 0xFF.
		for (int[] c : e8) check(c[0], 0xFF, 0xAA, 0xE8, c[1]);
		// The two auto-record types differ only in the last header byte, 00 or 01.
		check(CUSTOME_TYPE_CREATE_RECORD_AUTO, 0xFF, 0xAA, 0xE0, 0x10, 0x05, 0x00);
		check(CUSTOME_TYPE_CREATE_RECORD_AUTO_1, 0xFF, 0xAA, 0xE0, 0x10, 0x05, 0x01);
		check(CUSTOME_TYPE_ENTER_FACTORY, 0xFF, 0xAA, 0xE0, 0x00);
	}

	@Test
	public void typeWithoutBranchSendsZeroBody() {
		// Unlike every other type, GETSTATUS must send only AA E8 with every later byte 0x00, so
		// its fill is 0 rather than 0xFF.
		check(CUSTOME_TYPE_GETSTATUS, 0x00, 0xAA, 0xE8);
	}

	@Test
	public void setSidAndUnlockCarrySnDateAndSidLittleEndian() {
		// The current date taken as the decimal number yyyyMMdd is what the command embeds, so the
		// test computes it the same way. It could differ if the test runs across midnight.
		long date = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
		// first: Javadoc examples sn 0x1234, sid 0x1A2B3
		long[][] cases = {{CUSTOME_TYPE_SET_SID, 0x80, 0x1234L, 0x1A2B3L},
				{CUSTOME_TYPE_UNLOCK, 0x83, 0xDEADBEEFL, 0x0102030405060708L}, {CUSTOME_TYPE_SET_SID, 0x80, 0, 5}};
		for (long[] c : cases) {
			sn = c[2];
			sid = c[3];
			// Bytes needed to hold sid, at least 1. For 0x1A2B3 there are 17 significant bits and
			// 47 leading zeros, so (71-47)/8 = 3. For 5 the result is (71-61)/8 = 1. For
			// 0x0102030405060708 it is 8, which fills the head to 19 bytes and leaves no fill.
			int len = Math.max(1, (71 - Long.numberOfLeadingZeros(sid)) / 8);
			int[] head = new int[11 + len];
			head[0] = 0xAA; head[1] = 0xE8; head[2] = (int) c[1];
			for (int i = 0; i < 4; i++) {
				// sn goes to bytes 3-6 and the date to bytes 7-10, low byte first; sn 0xDEADBEEF
				// is written as EF BE AD DE.
				head[3 + i] = (int) (sn >>> 8 * i) & 0xFF;
				head[7 + i] = (int) (date >>> 8 * i) & 0xFF;
			}
			// sid follows at byte 11 in only as many little-endian bytes as it needs, so 0x1A2B3
			// becomes B3 A2 01.
			for (int i = 0; i < len; i++) head[11 + i] = (int) (sid >>> 8 * i) & 0xFF;
			check((int) c[0], 0xFF, head);
		}
	}
}
