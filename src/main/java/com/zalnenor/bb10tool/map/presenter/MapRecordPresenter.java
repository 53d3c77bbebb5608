/*
 * drawRecordTrack reads a record file through SportRecord and sends the summary text to the view.
 * It then parses the track string into converted points, thinning tracks over 2000 points, and
 * draws them with start and end markers. Finally it moves the camera to fit their bounding box.
 * The view interface supplies the map and receives the summary, the empty-track notice and the
 * save results. saveRecordFile runs its file check and copy on MapRecordHandler; that handler and
 * the success flag are static, so each new presenter replaces the handler that all instances post
 * to.
 */
package com.zalnenor.bb10tool.map.presenter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.Record;
import com.zalnenor.bb10tool.map.view.IMapRecordActivity;
import com.zalnenor.bb10tool.map.view.MapRecordActivity;
import com.zalnenor.bb10tool.utils.CommandUtils;
import com.zalnenor.bb10tool.utils.FileUtils;
import com.zalnenor.bb10tool.utils.SportRecord;
import com.zalnenor.bb10tool.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a stored sport record on a Baidu map and shows its summary text. It also saves the FIT
 * file under the record's name, from the last received one when the record has none.
 */
public class MapRecordPresenter {
    private static final String TAG = MapRecordActivity.class.getSimpleName();
    /**
     * Distances in metres, largest first; index i maps to zoom level i + 3 before the adjustment
     * made in getZoomLevelByMaxDistance.
     */
    private static final int[] BaiDuZoomLevels = new int[]{
            2000000, 1000000, 500000, 200000, 100000,
            50000, 25000, 20000, 10000, 5000,
            2000, 1000, 500, 200, 100, 50,
    };
    private static MapRecordHandler mapRecordHandler = null;
    private static boolean success = false;
    /**
     * Track line and markers from the last drawing, removed before the next one so only one track
     * is on the map.
     */
    private Overlay trackOverlay;
    private Marker start_marker;
    private Marker end_marker;
    private IMapRecordActivity iMapRecordActivity;

    public MapRecordPresenter(IMapRecordActivity iMapRecordActivity_) {
        iMapRecordActivity = iMapRecordActivity_;
        mapRecordHandler = new MapRecordHandler(iMapRecordActivity);
    }

    /**
     * 解析记录轨迹数据，画轨迹线
     */
    public void drawRecordTrack(String path) {
        Record record = SportRecord.readRecordFromFile(path, false);
        // A null record only logs, and the view gets no call at all.
        if (record == null) {
            Log.e(TAG, "record==null");
        } else if (record.getTrack().isEmpty()) {
            Log.e(TAG, "track is empty");
            iMapRecordActivity.showEmptyTrackMsg();
        } else {
            // The summary is sent before the track is parsed, so it is shown even when drawing
            // returns early.
            generateRecordData(record);//生成运动记录的相关数据
            //坐标超过2000个时按间隔抽取
            List<LatLng> latLngList = StringToGeoPointList(record.getTrack()); //记录轨迹线
            drawRouteLine(iMapRecordActivity.getBaiduMap(), latLngList);
        }
    }

    /**
     * 将坐标点的String型转化成geopoint类型,利用分号将其分成一组，逗号分成每个坐标点的经度和纬度，来画轨迹
     */
    private static List<LatLng> StringToGeoPointList(String track) {
        // Points are separated by ';' and each is "lat,lng"; split drops trailing empty pieces,
        // and empty ones inside, as from ";;", are skipped below.
        String[] s = track.split(";");
        List<LatLng> p1 = new ArrayList<LatLng>();
        float lat, lng;
        int len = s.length;
        int len2 = len;
        int step = 1;
        // Over 2000 points, only every step-th point is kept: 5000 points gives step 2 and keeps
        // 2500, while 3999 gives step 1 and keeps all.
        if (len > 2000) {
            len2 = 2000;
            step = len / len2;
        }

        for (int k = 0; k < len; k++) {
            String point = s[k];
            // The index is tested before emptiness, so an empty piece at a kept index just drops
            // that point without shifting the sampling.
            if (k % step == 0 && !point.isEmpty()) {
                String[] entry = point.split(",");
                lat = Float.valueOf(entry[0]);
                lng = Float.valueOf(entry[1]);

                // Each point is converted from the COMMON coordinate type with a new converter per
                // point.
                LatLng p = convertCoord(new LatLng(lat, lng));
                p1.add(p);
            }
        }
        return p1;
    }

    private static LatLng convertCoord(LatLng sourceLatLng) {
        LatLng desLatLng = null;
        // A null input returns null without building a converter.
        if (sourceLatLng != null) {
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            converter.coord(sourceLatLng);
            desLatLng = converter.convert();
        }
        return desLatLng;
    }

    /**
     * 绘制路线
     */
    private void drawRouteLine(BaiduMap baiduMap, List<LatLng> points) {

        if (baiduMap == null || points == null) {
            return;
        }

        // Old overlays go first, so an empty point list still clears the previous track.
        if (trackOverlay != null) {
            trackOverlay.remove();
        }
        if (start_marker != null) {
            start_marker.remove();
        }
        if (end_marker != null) {
            end_marker.remove();
        }

        int len = points.size();
        if (len == 0) {
            return;
        } else if (len < 3) {
            // One or two points are padded with copies of the first up to three, so [A, B] becomes
            // [A, B, A]. len ends at 3 and the end marker goes on the last entry.
            for (; len < 3; len++) {
                points.add(points.get(0));
            }
        }
        LatLng start_point = points.get(0);
        LatLng end_point = points.get(len - 1);

        double MaxLatitude, MinLatitude, MaxLongitude, MinLongitude;
        // The box starts at the first point and grows over all points; its opposite corners give
        // the diagonal for the zoom, and their midpoint gives the centre.
        MaxLatitude = MinLatitude = start_point.latitude;
        MaxLongitude = MinLongitude = start_point.longitude;
        for (int i = 0; i < len; i++) {
            if (points.get(i).latitude > MaxLatitude) {
                MaxLatitude = points.get(i).latitude;
            }
            if (points.get(i).latitude < MinLatitude) {
                MinLatitude = points.get(i).latitude;
            }
            if (points.get(i).longitude > MaxLongitude) {
                MaxLongitude = points.get(i).longitude;
            }
            if (points.get(i).longitude < MinLongitude) {
                MinLongitude = points.get(i).longitude;
            }
        }

        LatLng max_point = new LatLng(MaxLatitude, MaxLongitude);
        LatLng min_point = new LatLng(MinLatitude, MinLongitude);

        double maxDistance = DistanceUtil.getDistance(max_point, min_point);// m
        LatLng center = new LatLng((max_point.latitude + min_point.latitude) / 2, (max_point.longitude + min_point.longitude) / 2);
        // The cast drops the fraction of the distance in metres before the table lookup.
        int zoomlevel = getZoomLevelByMaxDistance((int) maxDistance);
        moveMapCenter(baiduMap, center, zoomlevel);

        // 图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_turn_start_s);
        OverlayOptions option = new MarkerOptions().position(start_point).icon(bitmap);
        start_marker = (Marker) baiduMap.addOverlay(option);

        // 图标
        BitmapDescriptor bitmap_end = BitmapDescriptorFactory.fromResource(R.mipmap.ic_turn_dest_s);
        OverlayOptions option_end = new MarkerOptions().position(end_point).icon(bitmap_end);
        end_marker = (Marker) baiduMap.addOverlay(option_end);

        // 绘制
        OverlayOptions ooPolyline = new PolylineOptions().width(8).color(Color.rgb(236, 83, 48)).points(points);
        trackOverlay = baiduMap.addOverlay(ooPolyline);
    }


    private static int getZoomLevelByMaxDistance(int maxDistance) {
        int retZoomLevel = -1;

        // Over 2,000,000 m gives 3, and 50 m or less gives 18. In between, the loop finds
        // table[i-1] >= d > table[i] and returns i + 3 + 2. So 15000 m lies between 20000 and
        // 10000 at i = 8 and gives 13.
        if (maxDistance > BaiDuZoomLevels[0]) {
            retZoomLevel = 3;
        } else if (maxDistance > BaiDuZoomLevels[BaiDuZoomLevels.length - 1]) {
            // Only a starting value: the table is strictly decreasing, so every distance in this
            // branch matches one band in the loop.
            retZoomLevel = 18;
            for (int i = BaiDuZoomLevels.length - 1; i > 0; i--) {
                if ((maxDistance <= BaiDuZoomLevels[i - 1]) &&
                        (maxDistance > BaiDuZoomLevels[i])) {
                    retZoomLevel = i + 3;
                    break;
                }
            }
            retZoomLevel += 2;
        } else {
            retZoomLevel = BaiDuZoomLevels.length - 1 + 3;
        }
        return retZoomLevel;
    }

    private static void moveMapCenter(BaiduMap baiduMap, LatLng latLng, float zoomlevel) {
        if (baiduMap != null && latLng != null) {
            // The camera animates to the centre; a null map or centre leaves it unchanged.
            MapStatus ms = new MapStatus.Builder().target(latLng).zoom(zoomlevel).build();
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(ms);
            baiduMap.animateMapStatus(msu);
        }
    }

    /**
     * 生成运动记录的相关数据
     */
    private void generateRecordData(Record record) {
        // Distance and speeds are divided by 1000.0 and rounded to 2 places, so 12340 m shows
        // as 12.34km. Climb is printed as stored.
        String strInfo = "得分：" + record.getScore() + "    " +
                "里程：" + doubleRound(record.getDistance() / 1000.0, 2) + "km    " +
                "用时：" + secondToString2(record.getDuration()) + "    " +
                "均速：" + doubleRound(record.getAvgSpeed() / 1000.0, 2) + "km/h    " +
                "极速：" + doubleRound(record.getMaxSpeed() / 1000.0, 2) + "km/h    " +
                "爬升：" + record.getSumHeight() + "m";
        iMapRecordActivity.showRecordData(strInfo);
    }

    /**
     * 浮点小数点n位处理
     */
    private double doubleRound(double d, int n) {
        // Rounds half up at n decimals by scaling: 3.456 with n = 2 becomes 345.6, rounds to 346
        // and returns 3.46.
        d = d * Math.pow(10, n);
        d = Math.round(d);
        return d / Math.pow(10, n);
    }

    /*
     * 秒数 转换成时间
     */

    private static String secondToString2(long second) {
        // Under an hour, seconds are shown: 125 s gives 02'05". From an hour on, seconds are
        // dropped and round the minute up at 30 or more. So 3725 s gives 1h02', while 7170 s has
        // 59 min 30 s, rolls to 60 and gives 2h00'. At 1000 hours or more, minutes are dropped and
        // round the hour instead.
        long s = second % 60;
        long t = second / 60;
        String strTime = "";
        long h = t / 60;
        t = t % 60;
        if (h < 1) {
            if (s < 10) {
                strTime = "0" + String.valueOf(s) + "\"";
            } else {
                strTime = String.valueOf(s) + "\"";
            }
        } else {
            if (s >= 30) {
                t += 1;
            }
            if (t == 60) {
                t = 0;
                h += 1;
            }
        }
        if (h < 1000) {
            strTime = (t < 10 ? "0" + String.valueOf(t) : String.valueOf(t))
                    + "'" + strTime;
        } else {
            if (t >= 30) {
                h += 1;
            }
        }
        if (h > 0) {
            strTime = String.valueOf(h) + "h" + strTime;
        }
        return strTime;
    }

    public void saveRecordFile(String recordFilePath) {
        // A blank path makes the call do nothing, and neither save callback runs.
        if (!StringUtils.isSpace(recordFilePath)) {
            // The name is the path's last segment with every "xml" replaced by "fit", so
            // a/ride.xml becomes ride.fit.
            final String fitName = recordFilePath.substring(recordFilePath.lastIndexOf("/") + 1).replace("xml", "fit");
            // Reset before posting so an earlier save's result is not reused. The check itself
            // runs later, on the thread whose looper the handler took in the constructor.
            success = false;
            mapRecordHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A record's own FIT file is kept; only a missing one is copied from the last
                    // received recv_get_single_fit.fit in the app folder.
                    success = new File(CommandUtils.RECORD_FIT_PATH + fitName).exists()
                            || FileUtils.copyFile(CommandUtils.APP_PATH + "recv_get_single_fit.fit", CommandUtils.RECORD_FIT_PATH + fitName);
                    if (success) {
                        iMapRecordActivity.saveRecordSuccess();
                    } else {
                        iMapRecordActivity.saveRecordFailed();
                    }
                }
            });
        }
    }

    private static final class MapRecordHandler extends Handler {
        /**
         * The handler holds the view only weakly; handleMessage reads it but does nothing with it.
         */
        private final WeakReference<IMapRecordActivity> mActivity;

        private MapRecordHandler(IMapRecordActivity mapRecordActivity) {
            mActivity = new WeakReference<>(mapRecordActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IMapRecordActivity activity = mActivity.get();
        }
    }
}
