/*
 * Builds a FIT command file that requests the route list from the device and sends it in 20-byte
 * packets. The file holds only a file-id message and a query event with event type 0x01, so its
 * content is the same on every call. getCommandBytes writes the file, closes it and reads it back,
 * and send passes the bytes to splitPackageSend.
 */
package com.zalnenor.bb10tool.command;

import android.content.Context;
import android.util.Log;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.igpsport.fit.ISendPackage;
import com.zalnenor.bb10tool.utils.CommandUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * 获取线路列表
 */

public class GetLinesListCommand extends FitCommandBase {
    private ISendPackage mSender;
    private Context mContext;
    private final String TAG = "GetLinesList";

    public GetLinesListCommand(ISendPackage sender, Context context) {
        this.mSender = sender;
        this.mContext = context;
    }


    @Override
    public void send() {
        // Null means building failed and nothing is sent; the packets come from a second call,
        // which rebuilds the file.
        byte[] bytes = getCommandBytes();
        Log.e("命令文件", String.valueOf(CommandUtils.bytesToHexString(bytes)));
        if (bytes != null) {
            splitPackageSend(getCommandBytes(), this.mSender, 20);
        }
    }

    @Override
    protected byte[] getCommandBytes() {
        byte[] bs = null;
        try {
            //生成指令文件
            String filePath = CommandUtils.APP_PATH + "/" + "cmd_get_fit_list.fit";
            File file = new File(filePath);
            // Any earlier copy of the command file is removed first.
            if (file.exists()) {
                file.delete();
            }
            FileEncoder encoder = new FileEncoder(file);
            FileIdMesg fileid = new FileIdMesg();//文件类型
            fileid.setType(com.garmin.fit.File.getByValue((short) 0x14));//set the type
            fileid.setTimeCreated(new DateTime(0));

            EventMesg event = new EventMesg();
            event.setTimestamp(new DateTime(0));
            event.setEvent(Event.getByValue((short) 0x20));//查询事件
            event.setEventType(EventType.getByValue((short) 0x01));//获取线路列表
            encoder.write(fileid);
            encoder.write(event);
            // Closing completes the file before its length is taken for the read buffer.
            encoder.close();
            //读取文件数据
            FileInputStream fsin = new FileInputStream(file);
            bs = new byte[(int) file.length()];
            fsin.read(bs, 0, bs.length);
            fsin.close();
        } catch (Exception e) {
            Log.e(TAG, "生成指令文件失败", e);
            bs = null;
        }
        return bs;
    }
}
