// Stand-in for the iGPSPORT device-link library's LibFit: follows one FIT file arriving in
// pieces and says when it is complete and its CRC holds. It keeps only the header and a
// running CRC, not the file itself.
package com.igpsport.fit;

import com.garmin.fit.CRC;

public class LibFit {

    private static final int MORE_DUE = 0;
    private static final int BAD_HEADER = 2;
    private static final int COMPLETE = 3;
    private static final int BAD_CRC = 4;
    private static final int TOO_LONG = 5;

    private final byte[] header = new byte[14];
    private long received;   // bytes of the file so far
    private long total;      // whole file length, or -1 until the header is in
    private int crc;         // CRC of the bytes before the last two
    private int fileCrc;     // the last two bytes, little-endian
    private int error;       // error answer to repeat until reset, or 0

    public void initDecoder() {
        rstDecoder();
    }

    /** Forgets everything fed so far, ready for a new file. */
    public void rstDecoder() {
        received = 0;
        total = -1;
        crc = 0;
        fileCrc = 0;
        error = 0;
    }

    /**
     * Feeds the first len bytes of buff. Answers 0 while more is due, 3 once the whole file is in
     * with a good CRC, 2 for a bad header, 4 for a bad file CRC and 5 for bytes past the end.
     * An error answer repeats until rstDecoder().
     */
    public int decOneBuf(byte[] buff, int len) {
        if (error != 0) {
            return error;
        }
        for (int i = 0; i < len; i++) {
            if (total >= 0 && received >= total) {
                return error = TOO_LONG;
            }
            byte b = buff[i];
            if (received < header.length) {
                header[(int) received] = b;
            }
            if (total < 0 || received < total - 2) {
                crc = CRC.get16(crc, b);
            } else {
                fileCrc |= (b & 0xff) << (8 * (received - (total - 2)));
            }
            received++;
            if (total < 0 && received == (header[0] == 14 ? 14 : 12) && !readHeader()) {
                return error = BAD_HEADER;
            }
        }
        if (total >= 0 && received == total) {
            return crc == fileCrc ? COMPLETE : (error = BAD_CRC);
        }
        return MORE_DUE;
    }

    /** Checks the header and works out the file length; false if it is not a FIT header. */
    private boolean readHeader() {
        int size = header[0] & 0xff;
        if ((size != 12 && size != 14) || header[8] != '.' || header[9] != 'F'
                || header[10] != 'I' || header[11] != 'T') {
            return false;
        }
        long dataSize = (header[4] & 0xffL) | (header[5] & 0xffL) << 8
                | (header[6] & 0xffL) << 16 | (header[7] & 0xffL) << 24;
        total = size + dataSize + 2;
        return true;
    }
}
