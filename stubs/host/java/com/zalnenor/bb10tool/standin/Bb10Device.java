// Stand-in for the BB10 bike computer: a BLE device (Nordic UART service) seen through
// Robolectric's Bluetooth shadows. It advertises, accepts one GATT link, reassembles the
// commands the app writes and answers FIT commands from the rides it holds.
package com.zalnenor.bb10tool.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.BufferEncoder;
import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.zalnenor.bb10tool.utils.CRC8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Bb10Device {
    public static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RX_CHAR = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX_CHAR = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 设备本地时间 GMT+8，local_timestamp = timestamp + 28800 */
    public static final long LOCAL_OFFSET = 28800;
    private static final long ADVERTISE_MS = 1000;
    private static final int PIECE = 20;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, byte[]> rides = new LinkedHashMap<>();
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();

    private String name;
    private String address;
    private BluetoothDevice device;
    public int rssi = -60; // advertised RSSI
    public boolean thermometer = true; // rides record temperature
    private boolean upgradeRequested;

    // 当前连接
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic tx;
    private boolean connected;
    private boolean notificationsOn;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // the app may close() without disconnect(): the link is gone then too
            if (connected && gatt != null && shadowOf(gatt).isClosed()) {
                linkLost();
            }
            if (!connected) {
                advertise();
            }
            handler.postDelayed(this, ADVERTISE_MS);
        }
    };

    public Bb10Device(Context context, String name, String address) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        register(name, address);
        tick.run(); // advertise once right away, then every second
    }

    private void register(String name, String address) {
        this.name = name;
        this.address = address;
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    // ---- advertising ----

    private void advertise() {
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, rssi, new byte[0]);
        }
        if (adapter.isDiscovering()) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            found.putExtra(BluetoothDevice.EXTRA_NAME, name);
            found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
            context.sendBroadcast(found);
        }
    }

    // ---- GATT link ----

    private void onNewGatt(BluetoothGatt g) {
        if (!address.equalsIgnoreCase(g.getDevice().getAddress())) {
            return; // an address no longer in use: nobody answers, no STATE_CONNECTED
        }
        gatt = g;
        appCallback = shadowOf(g).getGattCallback();
        connected = true;
        notificationsOn = false;
        inbox.reset();
        shadowOf(g).setGattCallback(new Wrapper(g, appCallback));

        BluetoothGattService service = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX_CHAR, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(tx);

        // connectGatt has not returned yet: report the link later
        String at = address;
        handler.post(() -> {
            if (gatt == g && connected && !shadowOf(g).isClosed()) {
                shadowOf(g).notifyConnection(at);
            }
        });
    }

    private void dropLink() {
        if (gatt != null && connected) {
            BluetoothGatt g = gatt;
            String at = g.getDevice().getAddress();
            handler.post(() -> shadowOf(g).notifyDisconnection(at));
        }
    }

    private void linkLost() {
        connected = false;
        notificationsOn = false;
        inbox.reset();
    }

    /** Sits between the shadow gatt and the app's callback. */
    private class Wrapper extends BluetoothGattCallback {
        private final BluetoothGatt mine;
        private final BluetoothGattCallback app;

        Wrapper(BluetoothGatt mine, BluetoothGattCallback app) {
            this.mine = mine;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == mine) {
                linkLost();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (gatt == mine && CCCD.equals(d.getUuid())) {
                notificationsOn = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (gatt == mine && connected && RX_CHAR.equals(ch.getUuid()) && ch.getValue() != null) {
                received(ch.getValue().clone());
            }
            app.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            app.onCharacteristicChanged(g, ch);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            app.onCharacteristicChanged(g, ch, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    // ---- reassembly ----

    private void received(byte[] piece) {
        inbox.write(piece, 0, piece.length);
        while (inbox.size() > 0) {
            byte[] buf = inbox.toByteArray();
            int need;
            if ((buf[0] & 0xFF) == 0xAA) {
                need = 20;
            } else if (buf[0] == 12 || buf[0] == 14) {
                if (buf.length < 12) {
                    return;
                }
                if (buf[8] != '.' || buf[9] != 'F' || buf[10] != 'I' || buf[11] != 'T') {
                    skip(buf, 1);
                    continue;
                }
                long size = (buf[4] & 0xFFL) | (buf[5] & 0xFFL) << 8 | (buf[6] & 0xFFL) << 16 | (buf[7] & 0xFFL) << 24;
                need = (int) (buf[0] + size + 2);
            } else {
                skip(buf, 1); // not a command start: resync
                continue;
            }
            if (buf.length < need) {
                return;
            }
            skip(buf, need);
            byte[] command = Arrays.copyOf(buf, need);
            if ((command[0] & 0xFF) == 0xAA) {
                onFrame(command);
            } else {
                onFitCommand(command);
            }
        }
    }

    private void skip(byte[] buf, int n) {
        inbox.reset();
        inbox.write(buf, n, buf.length - n);
    }

    private void onFrame(byte[] frame) {
        if (CRC8.calcCrc8(Arrays.copyOf(frame, 19)) != frame[19]) {
            return;
        }
        if ((frame[1] & 0xFF) == 0xE8 && frame[2] == 0x00) {
            // UPGRADE: drop the link and come back as the bootloader
            upgradeRequested = true;
            dropLink();
            register("BB10_U", nextAddress(address));
        }
    }

    static String nextAddress(String address) {
        int cut = address.lastIndexOf(':');
        int last = (Integer.parseInt(address.substring(cut + 1), 16) + 1) & 0xFF;
        return address.substring(0, cut + 1) + String.format("%02X", last);
    }

    private void onFitCommand(byte[] file) {
        final int[] event = {-1};
        final int[] eventType = {-1};
        final List<Long> named = new ArrayList<>();
        Decode decode = new Decode();
        MesgBroadcaster mb = new MesgBroadcaster(decode);
        mb.addListener((EventMesgListener) m -> {
            Short e = m.getFieldShortValue(EventMesg.EventFieldNum);
            Short t = m.getFieldShortValue(EventMesg.EventTypeFieldNum);
            event[0] = e == null ? -1 : e;
            eventType[0] = t == null ? -1 : t;
        });
        mb.addListener((ActivityMesgListener) m -> {
            if (m.getLocalTimestamp() != null) {
                named.add(m.getLocalTimestamp());
            }
        });
        try {
            decode.read(new ByteArrayInputStream(file), mb, mb);
        } catch (RuntimeException e) {
            return;
        }
        if (event[0] != 0x20) {
            return;
        }
        if (eventType[0] == 1) {
            send(listFile());
        } else if (eventType[0] == 2) {
            byte[] ride = named.isEmpty() ? null : rides.get(named.get(0));
            if (ride == null) {
                return;
            }
            send(ride);
        } else if (eventType[0] == 4) {
            for (Long key : named) {
                rides.remove(key);
            }
            send(listFile());
        }
    }

    /** Answer as TX notifications of at most 20 bytes, in one main-looper runnable. */
    private void send(byte[] data) {
        if (!notificationsOn) {
            return;
        }
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = appCallback;
        BluetoothGattCharacteristic ch = tx;
        handler.post(() -> {
            for (int i = 0; i < data.length; i += PIECE) {
                if (gatt != g || !connected || !notificationsOn) {
                    return;
                }
                byte[] piece = Arrays.copyOfRange(data, i, Math.min(data.length, i + PIECE));
                ch.setValue(piece);
                cb.onCharacteristicChanged(g, ch, piece);
            }
        });
    }

    // ---- rides (FIT files) ----

    /** The ride list: FileId + one ActivityMesg per ride. */
    private byte[] listFile() {
        BufferEncoder enc = new BufferEncoder();
        FileIdMesg id = new FileIdMesg();
        id.setType(File.ACTIVITY_SUMMARY);
        id.setManufacturer(Manufacturer.DEVELOPMENT);
        id.setProduct(10);
        id.setTimeCreated(new DateTime(new java.util.Date()));
        enc.write(id);
        for (Map.Entry<Long, byte[]> ride : rides.entrySet()) {
            ActivityMesg a = new ActivityMesg();
            a.setTimestamp(new DateTime(ride.getKey() - LOCAL_OFFSET));
            a.setLocalTimestamp(ride.getKey());
            // the app reads the file size (Kb) from total_timer_time
            a.setTotalTimerTime(ride.getValue().length / 1024f);
            enc.write(a);
        }
        return enc.close();
    }

    /** Records a ride of the given length, starting at localTimestamp (device local time). */
    public void addRide(long localTimestamp, int seconds) {
        long start = localTimestamp - LOCAL_OFFSET;
        BufferEncoder enc = new BufferEncoder();
        FileIdMesg id = new FileIdMesg();
        id.setType(File.ACTIVITY);
        id.setManufacturer(Manufacturer.DEVELOPMENT);
        id.setProduct(10);
        id.setTimeCreated(new DateTime(start));
        enc.write(id);

        // 向北骑行，每秒 0.00005° 纬度（约 5.56 m）
        double lat = 30.5, lng = 114.3, stepDeg = 0.00005;
        float speed = (float) (Math.toRadians(stepDeg) * 6371000.0);
        float distance = 0f;
        for (int i = 0; i < seconds; i++) {
            RecordMesg r = new RecordMesg();
            r.setTimestamp(new DateTime(start + i));
            r.setPositionLat(semicircles(lat + i * stepDeg));
            r.setPositionLong(semicircles(lng));
            r.setAltitude(20 + i * 0.2f);
            r.setHeartRate((short) (120 + i % 30));
            r.setCadence((short) (80 + i % 10));
            r.setDistance(distance);
            if (thermometer) {
                r.setTemperature((byte) 25);
            }
            r.setSpeed(speed);
            r.setPower(150 + i % 50);
            enc.write(r);
            distance += speed;
        }

        long end = start + Math.max(0, seconds - 1);
        SessionMesg s = new SessionMesg();
        s.setTimestamp(new DateTime(end));
        s.setStartTime(new DateTime(start));
        s.setEvent(Event.SESSION);
        s.setEventType(EventType.STOP);
        s.setSport(Sport.CYCLING);
        s.setTotalElapsedTime((float) seconds);
        s.setTotalTimerTime((float) seconds);
        s.setTotalDistance(Math.max(0f, distance - speed));
        s.setFirstLapIndex(0);
        s.setNumLaps(0);
        enc.write(s);
        ActivityMesg a = new ActivityMesg();
        a.setTimestamp(new DateTime(end));
        a.setLocalTimestamp(end + LOCAL_OFFSET);
        a.setTotalTimerTime((float) seconds);
        a.setNumSessions(1);
        a.setType(Activity.MANUAL);
        a.setEvent(Event.ACTIVITY);
        a.setEventType(EventType.STOP);
        enc.write(a);
        rides.put(localTimestamp, enc.close());
    }

    private static int semicircles(double degrees) {
        return (int) Math.round(degrees * (1L << 31) / 180.0);
    }

    // ---- readers for tests ----

    public List<Long> rideTimestamps() {
        return new ArrayList<>(rides.keySet());
    }

    /** The FIT file held for a ride, or null. */
    public byte[] rideFile(long localTimestamp) {
        byte[] f = rides.get(localTimestamp);
        return f == null ? null : f.clone();
    }

    public boolean upgradeRequested() {
        return upgradeRequested;
    }

    public String getAddress() {
        return address;
    }
}
