/*
 * Checks that DeviceAdapter picks a signal-strength drawable for each scanned device from its
 * RSSI, using one view holder that is bound again to each newly added device.
 */
package com.zalnenor.bb10tool.btscan.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.DeviceScanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {

    @Test
    public void signalBarsFollowRssi() {
        // No click listener is needed, since the test only binds rows.
        DeviceAdapter adapter = new DeviceAdapter(RuntimeEnvironment.getApplication(), null);
        DeviceAdapter.DeviceViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        ImageView signal = holder.itemView.findViewById(R.id.item_bt_scan_signal);
        // The values sit on both sides of each threshold. 0 and -50 give four bars, -51 and -65
        // three, -66 and -80 two, and -81 one, so -50, -65 and -80 still count as the stronger
        // band.
        int[] rssi = {0, -50, -51, -65, -66, -80, -81};
        int[] bars = {R.drawable.device_signal_4, R.drawable.device_signal_4, R.drawable.device_signal_3,
                R.drawable.device_signal_3, R.drawable.device_signal_2, R.drawable.device_signal_2, R.drawable.device_signal_1};
        for (int i = 0; i < rssi.length; i++) {
            DeviceScanned device = new DeviceScanned();
            device.setRssi(rssi[i]);
            // addOne appends, so the i-th device sits at position i, and the bind below reads that
            // device into the same holder.
            adapter.addOne(device);
            adapter.onBindViewHolder(holder, i);
            // getCreatedFromResId names the resource the drawable was loaded from.
            assertEquals("rssi " + rssi[i], bars[i], shadowOf(signal.getDrawable()).getCreatedFromResId());
        }
    }
}
