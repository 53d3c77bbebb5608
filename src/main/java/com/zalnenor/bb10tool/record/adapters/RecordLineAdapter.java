/*
 * RecyclerView adapter that lists device records, each row showing its 1-based position, record
 * time, size, and either a sync button or a status text. The adapter keeps its own copy of the
 * list: setData replaces it wholesale, while updateListStatus changes one row's download percent
 * and State code in place and redraws only that row. Taps on a row's sync button or on its content
 * area both go to the single OnItemClickListener with the row's layout position.
 */
package com.zalnenor.bb10tool.record.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmin.fit.DateTime;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.DeviceLine;
import com.zalnenor.bb10tool.listener.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 记录列表适配器
 */
public class RecordLineAdapter extends RecyclerView.Adapter<RecordLineAdapter.RecordViewHolder> {

    /**
     * Status codes stored on each DeviceLine and read in onBindViewHolder; INIT is the only one
     * that shows the sync button.
     */
    public static class State {
        public static final int INIT = 0;
        public static final int RECEIVING = 1;
        public static final int PARSING = 2;
        public static final int COMPLETED = 3;
        public static final int ERROR = 100;
    }

    private Context mContext;
    /**
     * Owned list; setData copies entries into it, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<DeviceLine> data;
    private OnItemClickListener onItemClickListener;
    private SimpleDateFormat mDateFormat;

    public RecordLineAdapter(Context mContext, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.onItemClickListener = onItemClickListener;
        this.data = new ArrayList<DeviceLine>();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        // A fixed UTC+8 zone instead of the device zone, so the 8-hour subtraction in
        // onBindViewHolder is undone when formatting.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+800"));
    }

    public void setData(List<DeviceLine> data) {
        this.data.clear();
        this.data.addAll(data);
        //通知列表更新
        notifyDataSetChanged();
    }

    /**
     * 修改列表项的状态
     * */
    public void updateListStatus(int pos, double percent, int status) {
        // Out-of-range positions, such as a stale index after setData shrank the list, are ignored
        // without redrawing anything.
        if (pos >= 0 && pos < data.size()) {
            data.get(pos).setDownPercent(percent);
            data.get(pos).setStatus(status);
            notifyItemChanged(pos);
        }
    }

    public DeviceLine getItem(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return data.get(pos);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_record_line, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        DeviceLine deviceLine = data.get(position);
        // Shown numbering starts at 1 while the list index starts at 0.
        holder.orderNumTextView.setText(String.valueOf(position + 1));
        //设备时间以1989-12-31为起点（秒），再减去8小时时区偏移
        Date date = new Date(DateTime.OFFSET + deviceLine.getLocalTime() * 1000L - 28800000L);
        // The two 8-hour shifts cancel, so the text is the device clock as stored: localTime 0
        // shows "1989-12-31 00:00:00", and 86400 shows "1990-01-01 00:00:00".
        holder.dateTextView.setText(mDateFormat.format(date));
        // Formatted with the default locale, so the decimal separator follows the device language;
        // 12.345 gives "12.35 Kb" in English locales.
        holder.sizeTextView.setText(String.format("%.2f Kb", deviceLine.getSize()));
        // A status outside State hides the button but leaves the status text as the recycled view
        // last had it.
        if (deviceLine.getStatus() == RecordLineAdapter.State.INIT) {
            holder.syncBtn.setVisibility(View.VISIBLE);
            holder.statusTextView.setVisibility(View.GONE);
        } else {
            holder.syncBtn.setVisibility(View.GONE);
            holder.statusTextView.setVisibility(View.VISIBLE);
            if (deviceLine.getStatus() == RecordLineAdapter.State.RECEIVING) {
                // The percent is shown with two decimals, so 42.5 becomes "42.50%已接收".
                String syncStr = String.format("%.2f", deviceLine.getDownPercent()) + "%已接收";
                holder.statusTextView.setText(syncStr);
            } else if (deviceLine.getStatus() == RecordLineAdapter.State.PARSING) {
                holder.statusTextView.setText("转化记录中");
            } else if (deviceLine.getStatus() == RecordLineAdapter.State.COMPLETED) {
                holder.statusTextView.setText("点击查看");
            } else if (deviceLine.getStatus() == RecordLineAdapter.State.ERROR) {
                holder.statusTextView.setText("解析单条记录出错");
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView orderNumTextView;
        private TextView dateTextView;
        private TextView sizeTextView;
        private RelativeLayout content;
        private ImageButton syncBtn;
        private TextView statusTextView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            orderNumTextView = itemView.findViewById(R.id.item_record_order_number);
            dateTextView = itemView.findViewById(R.id.item_record_date_time_text_view);
            sizeTextView = itemView.findViewById(R.id.item_record_size_text_view);
            content = itemView.findViewById(R.id.item_record_line_content);
            syncBtn = itemView.findViewById(R.id.item_record_sync_btn);
            // The sync button and the content area share one listener method; callers tell them
            // apart by the View argument.
            syncBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v, getLayoutPosition());
                }
            });
            statusTextView = itemView.findViewById(R.id.item_record_status_text_view);

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClickListener(v, getLayoutPosition());
                }
            });

        }
    }

}
