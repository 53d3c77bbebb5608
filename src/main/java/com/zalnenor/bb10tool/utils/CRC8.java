package com.zalnenor.bb10tool.utils;

/**
 * CRC-8，多项式x^8+x^2+x+1（0x07），初值0，不反转
 */
public class CRC8 {
    public static byte calcCrc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }
}
