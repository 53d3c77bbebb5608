/*
 * Builds a FIT command file that asks the device to delete several routes, then sends it over the
 * given sender in 20-byte packets. getCommandBytes writes a file-id message and a query event,
 * then one activity message for each timestamp in the list, closes the file and reads it back as
 * bytes. send then hands those bytes to splitPackageSend from the base class.
 */
package com.zalnenor.bb10tool.command;

import android.content.Context;
import android.util.Log;

import com.garmin.fit.ActivityMesg;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeleteMultiRouteCommand extends FitCommandBase {
    private static final String TAG = DeleteMultiRouteCommand.class.getSimpleName();
    private ISendPackage mSender;

    private Context mContext;

    /**
     * Holds seconds in FIT time, one per route to delete; each becomes its own activity message,
     * written in list order.
     */
    private List<Long> mLocalTimestampList;

    public DeleteMultiRouteCommand(ISendPackage sender, Context context, List<Long> localTimestamp) {
        this.mSender = sender;
        this.mContext = context;
        this.mLocalTimestampList = localTimestamp;
    }

    /**
     * Converts FIT seconds to a FIT DateTime. Adding DateTime.OFFSET to the seconds times 1000
     * gives Java milliseconds, and formatting then parsing back in the same zone keeps that
     * instant to the second. If parsing throws, the current time is used instead.
     */
    private DateTime getDateTime(long localTimestamp) {
        SimpleDateFormat mDateFmter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        mDateFmter.setTimeZone(TimeZone.getTimeZone("GMT+800"));
        String tm = mDateFmter.format(new Date(DateTime.OFFSET + localTimestamp * 1000));
        Date dt = new Date();
        try {
            dt = mDateFmter.parse(tm);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return new DateTime(dt);
    }

    @Override
    public void send() {
        // The bytes are built once here for the log and the null check, and a failed build returns
        // null so nothing is sent; the packets come from a second call, which writes the file
        // again.
        byte[] bytes = getCommandBytes();
        Log.e("命令文件", String.valueOf(CommandUtils.bytesToHexString(bytes)));
        if (bytes != null) {
            // Packets are 20 bytes each, and the last one may be shorter.
            splitPackageSend(getCommandBytes(), this.mSender, 20);
        }
    }

    @Override
    protected byte[] getCommandBytes() {
        byte[] bs = null;
        try {
            //生成指令文件
            String filePath = CommandUtils.APP_PATH + "/" + "cmd_delete_route.fit";
            File file = new File(filePath);
            // Any file left by an earlier command is removed before encoding starts.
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
            event.setEventType(EventType.getByValue((short) 0x04));
            encoder.write(fileid);
            encoder.write(event);

            // With an empty list, only the file-id and event messages are written. Each timestamp
            // is stored twice: once as a converted DateTime and once as the raw local timestamp.
            for (int i = 0; i < mLocalTimestampList.size(); i++) {
                ActivityMesg activityMesg = new ActivityMesg();
                activityMesg.setTimestamp(getDateTime(mLocalTimestampList.get(i)));
                activityMesg.setLocalTimestamp(mLocalTimestampList.get(i));
                Log.i(TAG, "删除" + String.valueOf(mLocalTimestampList.get(i)));
                encoder.write(activityMesg);
                Thread.sleep(20);
            }

            // Closing the encoder completes the file, so its length is final before it is read
            // back into one buffer.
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
