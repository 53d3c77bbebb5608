// Stand-in for the iGPSPORT device-link library's ISendPackage: receives one packet of bytes.
package com.igpsport.fit;

public interface ISendPackage {

    void send(byte[] buff);
}
