// Stand-in for the iGPSPORT device-link library's LibFitUtility: cuts data into 20-byte packets.
package com.igpsport.fit;

import java.util.Arrays;

public class LibFitUtility {

    private static final int PACKAGE_SIZE = 20;

    private LibFitUtility() {
    }

    /** Hands data to sender.send in order, 20 bytes at a time; the last packet may be shorter. */
    public static void splitPackageSend(byte[] data, ISendPackage sender) {
        for (int start = 0; start < data.length; start += PACKAGE_SIZE) {
            int end = Math.min(start + PACKAGE_SIZE, data.length);
            sender.send(Arrays.copyOfRange(data, start, end));
        }
    }
}
