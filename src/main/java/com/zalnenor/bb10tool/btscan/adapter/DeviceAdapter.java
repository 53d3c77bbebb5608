/*
 * Shows scanned devices as RecyclerView rows, each with its RSSI as text, its name, and a signal
 * icon picked from the RSSI's magnitude. The adapter owns its list: setData replaces the contents
 * and addOne appends one entry, and each sends the matching change notice. A tap on a row's
 * content area reports the row's layout position to the listener given at construction, which can
 * map it back through getItem.
 */
package com.zalnenor.bb10tool.btscan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.DeviceScanned;
import com.zalnenor.bb10tool.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    private Context mContext;
    private List<DeviceScanned> data = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public DeviceAdapter(Context ctx, OnItemClickListener l) {
        mContext = ctx;
        this.onItemClickListener = l;
    }

    /**
     * Copies the references from the given list into the adapter's own list, so later adds or
     * removes on the caller's list are not seen, though the entries themselves are shared; a null
     * list throws from addAll.
     */
    public void setData(List<DeviceScanned> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addOne(DeviceScanned deviceScanned) {
        data.add(deviceScanned);
        // The new entry sits at the last index, size minus one, so only that row is inserted
        // instead of redrawing the whole list.
        notifyItemInserted(data.size() - 1);
    }

    public DeviceScanned getItem(int position) {
        return data.get(position);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bt_scan, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceScanned deviceScanned = data.get(position);
        holder.rssi.setText(String.valueOf(deviceScanned.getRssi()));
        holder.name.setText(deviceScanned.getDeviceName());
        // The buckets use the magnitude, so -58 and 58 both give 58, which fails the 50 test and
        // passes the 65 test, showing device_signal_3; anything above 80 gets device_signal_1.
        int rssi = Math.abs(deviceScanned.getRssi());
        if (rssi <= 50) {
            holder.signal.setImageResource(R.drawable.device_signal_4);
        } else if (rssi <= 65) {
            holder.signal.setImageResource(R.drawable.device_signal_3);
        } else if (rssi <= 80) {
            holder.signal.setImageResource(R.drawable.device_signal_2);
        } else {
            holder.signal.setImageResource(R.drawable.device_signal_1);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        private ImageView signal;
        private TextView rssi;
        private TextView name;
        private LinearLayout content;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            signal = itemView.findViewById(R.id.item_bt_scan_signal);
            rssi = itemView.findViewById(R.id.item_bt_scan_rssi);
            name = itemView.findViewById(R.id.item_bt_scan_name);
            content = itemView.findViewById(R.id.item_bt_scan_content);

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v, getLayoutPosition());
                }
            });
        }
    }
}
