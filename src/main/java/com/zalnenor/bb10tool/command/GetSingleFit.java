/*
 * Builds a FIT command file that asks the device for the track of one record, named by its FIT
 * timestamp, and sends it in 20-byte packets. The constructor turns the timestamp into a DateTime
 * once and stores it. getCommandBytes later writes a file-id message, a query event with event
 * type 0x02, and one activity message carrying both the DateTime and the raw timestamp, then reads
 * the file back for send.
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
import java.util.Locale;
import java.util.TimeZone;

/**
 * 根据单条记录获取轨迹
 */
public class GetSingleFit extends FitCommandBase {
    private ISendPackage mSender;
    private Context mContext;
    private long mLocalTimeStamp;
    private DateTime mDateTime;
    private final String TAG = "GetLinesList";

    public GetSingleFit(ISendPackage sender, Context context, long localTime, DateTime dateTime) {
        this.mSender = sender;
        this.mContext = context;
        this.mLocalTimeStamp = localTime;
        // Adding DateTime.OFFSET to localTime times 1000 gives Java milliseconds. Formatting and
        // then parsing back in the same zone keeps that instant to the second, and a parse failure
        // leaves the current time.
        SimpleDateFormat mDateFmter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        mDateFmter.setTimeZone(TimeZone.getTimeZone("GMT+800"));
        String tm = mDateFmter.format(new Date(DateTime.OFFSET + localTime * 1000));
        Date dt = new Date();
        try {
            dt = mDateFmter.parse(tm);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        this.mDateTime = new DateTime(dt);
    }

    @Override
    protected byte[] getCommandBytes() {
        byte[] bs = null;
        try {
            //生成指令文件
            String filePath = CommandUtils.APP_PATH + "/" + "cmd_get_single_fit.fit";
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            FileEncoder encoder = new FileEncoder(file);
            FileIdMesg fileid = new FileIdMesg();//文件类型
            // Unlike the list and delete commands, the file-id message here sets a named file type
            // and no creation time.
            fileid.setType(com.garmin.fit.File.ACTIVITY_SUMMARY);
            EventMesg event = new EventMesg();
            event.setTimestamp(new DateTime(0x6F));
            event.setEvent(Event.getByValue((short) 0x20));//查询事件
            event.setEventType(EventType.getByValue((short) 0x02));//获取经纬度列表
            encoder.write(fileid);
            encoder.write(event);
            // The single activity message identifies the record by both its DateTime and its raw
            // local timestamp.
            ActivityMesg activityMesg = new ActivityMesg();
            activityMesg.setTimestamp(mDateTime);
            activityMesg.setLocalTimestamp(mLocalTimeStamp);
            encoder.write(activityMesg);
            // Closing completes the file before it is read back.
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

    @Override
    public void send() {
        byte[] bytes = getCommandBytes();
        // A null result means the build failed and nothing is sent; the packets come from a second
        // call, which rebuilds the file.
        if (bytes != null) {
            splitPackageSend(getCommandBytes(), mSender, 20);
        }
    }
}
