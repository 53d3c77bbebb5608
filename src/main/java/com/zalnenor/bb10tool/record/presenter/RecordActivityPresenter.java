/*
 * Presenter for the record management screen: it starts a Bluetooth connection through the view's
 * service and turns a downloaded FIT record into an XML track file. parseFit reads the FIT file
 * named from the record's local time, decodes it on one shared background thread, and feeds every
 * record message that has a position to a RecordComputer. The first positioned message opens the
 * XML output and sets startTime, later ones add points and update endTime, and stopRecord closes
 * it after decoding. Results return on the main thread: the XML path is stored in the view's map
 * and success or a per-record error is shown.
 */
package com.zalnenor.bb10tool.record.presenter;

import android.location.Location;
import android.util.Log;

import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.zalnenor.bb10tool.bean.DeviceLine;
import com.zalnenor.bb10tool.bean.DeviceScanned;
import com.zalnenor.bb10tool.record.view.IRecordActivity;
import com.zalnenor.bb10tool.utils.CommandUtils;
import com.zalnenor.bb10tool.utils.RecordComputer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 记录管理界面Presenter
 *
 * */
public class RecordActivityPresenter {
    private static final String TAG = RecordActivityPresenter.class.getSimpleName();
    /**
     * View callbacks; every UI update from parsing goes through this on the main thread.
     */
    private IRecordActivity iRecordActivity;

    /**
     * 要生成的临时记录文件的开始时间和结束时间
     * */
    private long startTime = 0;
    /**
     * Unlike startTime, which holds milliseconds, this holds raw FIT seconds and is converted only
     * when passed to stopRecord.
     */
    private long endTime = 0;
    /**
     * One parse at a time, so a second record's parse doesn't overwrite startTime and endTime
     */
    private static final Scheduler parseScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Formats in the device's default time zone, unlike the adapter's fixed-zone formatter.
     */
    private SimpleDateFormat simpleDateFormat;

    /**
     * 构造函数，传入接口实现
     *
     * @param iRecordActivity
     */
    public RecordActivityPresenter(IRecordActivity iRecordActivity) {
        this.iRecordActivity = iRecordActivity;
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    }

    public void connectDevice(final DeviceScanned deviceScanned) {
        iRecordActivity.showConnectTip();
        iRecordActivity.getActivity().getBlueService().connect(deviceScanned.getMac());
    }

    /**
     * 获取xml和fit文件名中的时间
     */
    public String getTime(long localTime) {
        //设备时间以1989-12-31为起点（秒），再减去8小时时区偏移
        Date date = new Date(DateTime.OFFSET + 1000L * localTime - 28800000L);
        // In a UTC+8 device zone the shifts cancel, so localTime 0 gives "19891231000000" and 3600
        // gives "19891231010000".
        return simpleDateFormat.format(date);
    }

    /**
     * 解析fit文件,且生成对应的xml文件
     * */
    public void parseFit(final DeviceLine deviceLine) {
        //解析fit数据RxJava实现
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // The FIT and XML names share this time string, so two records with the same
                    // local time map to the same files.
                    final String name = getTime(deviceLine.getLocalTime());
                    final String xmlPath = CommandUtils.RECORD_M_PATH + "sportRecord_" + name + ".xml";
                    final String recordFitName = CommandUtils.RECORD_FIT_PATH + "sportRecord_" + name + ".fit";

                    //文件，流，解码器，监听器初始化
                    File file = new File(recordFitName);
                    Decode decode = new Decode();
                    MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(decode);
                    // A missing FIT file throws FileNotFoundException here, which the outer catch
                    // sends to onError before anything is decoded.
                    final FileInputStream inputStream = new FileInputStream(file);
                    //每次解析前都要清零
                    startTime = 0;
                    endTime = 0;
                    //xml文件生成工具
                    final RecordComputer rc = new RecordComputer(1, 60.0, "0");
                    //保证文件夹存在
                    CommandUtils.ensureRecordFolder();
                    //监听器
                    mesgBroadcaster.addListener(new RecordMesgListener() {
                        @Override
                        public void onMesg(RecordMesg mesg) {
                            DateTime dateTime = mesg.getTimestamp();
                            // A null position becomes 0.
                            long latitude = mesg.getPositionLat() != null ? mesg.getPositionLat() : 0;
                            long longitude = mesg.getPositionLong() != null ? mesg.getPositionLong() : 0;
                            float altitude = mesg.getAltitude() != null ? mesg.getAltitude() : 0;
                            short heartRate = mesg.getHeartRate() != null ? mesg.getHeartRate() : 0;
                            short cadence = mesg.getCadence()!=null?mesg.getCadence():0;
                            float distance = mesg.getDistance() != null ? mesg.getDistance() : 0;
                            byte temperature = mesg.getTemperature() != null ? mesg.getTemperature() : 0;
                            float speed = mesg.getSpeed() != null ? mesg.getSpeed() : 0;
                            int power = mesg.getPower()!=null?mesg.getPower():0;
                            Log.i(TAG, "dateTime="+dateTime+",positionLat="+latitude+",positionLng="+longitude+",altitude="+altitude+",heartRate="+heartRate
                                    +",cadence="+cadence+",distance="+distance+",temperature="+temperature+",speed="+speed+",power="+power);
                            // Messages lacking either coordinate are skipped entirely, including
                            // their heart rate, speed and other values.
                            if ((latitude != 0) && (longitude != 0)) {
                                //semicircles转换为角度
                                Location rLocation = new Location("gps");
                                rLocation.setTime(convertTime(dateTime.getTimestamp()));
                                // 2^31 semicircles equal 180 degrees, so a raw value of 1073741824
                                // becomes 90.0.
                                rLocation.setLatitude(latitude * 180.0 / 2147483648.0);
                                rLocation.setLongitude(longitude * 180.0 / 2147483648.0);
                                rLocation.setAltitude(altitude);

                                // The first positioned message only opens the XML file and fixes
                                // startTime; its own point is not passed to computeRecordForIgps.
                                if (startTime == 0) {
                                    startTime = convertTime(dateTime.getTimestamp());
                                    rc.startRecord(name, xmlPath, convertTime(dateTime.getTimestamp()));
                                    try {
                                        // Blocks the single parse thread for half a second, once
                                        // per file.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    rc.computeRecordForIgps(rLocation, startTime, heartRate, cadence, temperature, speed, distance, power);
                                    // With no positioned message, endTime stays 0, startRecord
                                    // never runs, and stopRecord still receives convertTime(0),
                                    // which equals DateTime.OFFSET.
                                    endTime = dateTime.getTimestamp();
                                }
                            }
                        }
                    });
                    try {
                        // Decodes the whole stream synchronously on this thread, calling the
                        // listener above once per record message.
                        mesgBroadcaster.run(inputStream);
                    } finally {
                        // Closes the stream even when decoding throws, so a failed parse does not
                        // leave the file open.
                        inputStream.close();
                    }
                    rc.stopRecord(convertTime(endTime));
                    //文件输出
                    subscriber.onNext(xmlPath);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // A missing FIT file or a write error ends here. The XML map is not updated
                    // and the view is told through onError.
                    subscriber.onError(e);
                }
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // IO and unchecked decode errors pass through here to onError.
                throwable.printStackTrace();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(parseScheduler)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "生成文件完成");
                        iRecordActivity.showSuccessTip();
                    }

                    @Override
                    public void onError(Throwable e) {
                        iRecordActivity.showParseError(deviceLine);
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i(TAG, "onNext");
                        // Keyed by the DeviceLine object, so the view finds the XML path for the
                        // row it parsed.
                        iRecordActivity.getXmlRecordMap().put(deviceLine, s);
                        iRecordActivity.showSingleParseFinish();
                    }
                });
    }

    /**
     * FIT时间戳（秒，以1989-12-31为起点）转换为毫秒时间
     */
    private long convertTime(long time) {
        // Turns FIT seconds into Java epoch milliseconds; 1000 becomes 1000000 plus
        // DateTime.OFFSET.
        return 1000 * time + DateTime.OFFSET;
    }
}
