/*
 * Base for device commands: subclasses build a command as bytes, and splitPackageSend cuts those
 * bytes into fixed-size packets and passes them to the sender in order.
 */
package com.zalnenor.bb10tool.command;

import android.util.Log;

import com.igpsport.fit.ISendPackage;
import com.zalnenor.bb10tool.utils.CommandUtils;

public abstract class FitCommandBase {

    protected abstract byte[] getCommandBytes();

    public abstract void send();

    /**
     * Copies count bytes starting at pos into a new array; the caller keeps pos + count within
     * src.
     */
    private byte[] getBytesSince(byte[] src, int pos, int count) {
        byte[] buff = new byte[count];
        for (int i = pos; i < pos + count; i++) {
            buff[i - pos] = src[i];
        }
        return buff;
    }

    protected void splitPackageSend(byte[] buff, ISendPackage sender, int packageSize) {
        // Rounds up so a short tail gets its own packet: 45 bytes at size 20 give 3 packets of 20,
        // 20 and 5, while 40 bytes give 2 full packets and an empty array gives none.
        int packageCount = (int) Math.ceil((double) buff.length / packageSize);
        for (int i = 0; i < packageCount; i++) {
            if (i == packageCount - 1) {
                byte[] last = getBytesSince(buff, i * packageSize, buff.length - i * packageSize);
                // A null sender skips each send, but the loop still runs.
                if (sender != null) {
                    Log.e("发送命令",CommandUtils.bytesToHexString(last));
                    sender.send(last);
                }
            } else {
                byte[] packet = getBytesSince(buff, i * packageSize, packageSize);
                if (sender != null) {
                    Log.e("发送命令",CommandUtils.bytesToHexString(packet));
                    sender.send(packet);
                }
            }
        }
    }
}
