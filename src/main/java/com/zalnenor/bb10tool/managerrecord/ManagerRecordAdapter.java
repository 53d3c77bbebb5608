/*
 * Shows device records as a numbered list with a start time, a size and a checkbox, and keeps the
 * local times of the checked records in one list. Each checkbox change updates the record's
 * selected flag and adds or removes its local time. It then passes the whole list, not a copy, to
 * the OnItemSelectListener given at construction. Records are copied in by setData, and
 * updateListStatus changes the progress and status of one row in place.
 */
package com.zalnenor.bb10tool.managerrecord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmin.fit.DateTime;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.DeviceLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ManagerRecordAdapter extends RecyclerView.Adapter<ManagerRecordAdapter.RecordViewHolder> {
    private List<DeviceLine> data;
    private Context mContext;
    /**
     * Uses the zone set in the constructor rather than the phone's default zone.
     */
    private SimpleDateFormat mDateFormat;
    private OnItemSelectListener onItemSelectListener;
    /**
     * Local times of checked records, each at most once, so two records sharing a local time share
     * one entry.
     */
    private List<Long> deleteList;
    public ManagerRecordAdapter(Context context,OnItemSelectListener clickListener){
        mContext = context;
        onItemSelectListener = clickListener;
        data = new ArrayList<>();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+800"));
        deleteList = new ArrayList<>();
    }
    public void setData(List<DeviceLine> x) {
        // The adapter keeps its own copy, so later changes to the caller's list are not shown
        // until setData is called again.
        data.clear();
        data.addAll(x);
        notifyDataSetChanged();
    }

    public void updateListStatus(int index, double percent, int status) {
        // Only a negative index or an empty list is skipped. Otherwise just that row is redrawn
        // through notifyItemChanged.
        if(index>=0&& data.size() >0) {
            data.get(index).setDownPercent(percent);
            data.get(index).setStatus(status);
            notifyItemChanged(index);
        }
    }

    public DeviceLine getItem(int position) {
        return data.get(position);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_manage_record_line, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        DeviceLine deviceLine = data.get(position);
        // Rows are numbered from 1. The time shown is the device seconds times 1000, plus the FIT
        // DateTime.OFFSET, less 28800000 ms, formatted with the adapter's date format.
        holder.orderNumTextView.setText(String.valueOf(position+1));
        // 设备时间以1989-12-31 00:00:00 UTC为起点计秒
        holder.dateTextView.setText(mDateFormat.format(new Date((DateTime.OFFSET + deviceLine.getLocalTime() * 1000L - 28800000L))));
        // The stored size is printed with two decimals and a Kb suffix; no unit conversion happens
        // here.
        holder.sizeTextView.setText(String.format("%.2f Kb",deviceLine.getSize()));
        // setChecked fires the checkbox listener when a reused row's state differs, so binding can
        // also run the selection logic below.
        holder.checkBox.setChecked(deviceLine.isSelected());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNumTextView;
        private TextView dateTextView;
        private TextView sizeTextView;
        private CheckBox checkBox;
        public RecordViewHolder(View view) {
            super(view);
            orderNumTextView = view.findViewById(R.id.item_manage_record_order_number);
            dateTextView = view.findViewById(R.id.item_manage_record_date_time_text_view);
            sizeTextView = view.findViewById(R.id.item_manage_record_size_text_view);
            checkBox = view.findViewById(R.id.item_manage_record_cb);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is stored on the record so rebinding restores the box; the record
                    // is found by the holder's current layout position.
                    getItem(getLayoutPosition()).setIsSelected(isChecked);
                    if(isChecked){
                        boolean hasSame = false;
                        // A linear scan keeps the list free of duplicates: checking a record with
                        // local time 500 twice leaves a single 500.
                        for (Long x:deleteList) {
                            if(x == getItem(getLayoutPosition()).getLocalTime()){
                                hasSame = true;
                                break;
                            }
                        }
                        if(!hasSame) deleteList.add(getItem(getLayoutPosition()).getLocalTime());
                    }else{
                        // Removes only the first matching entry and then breaks out, so the list
                        // is not iterated further after being changed.
                        for (Long x:deleteList) {
                            if(x == getItem(getLayoutPosition()).getLocalTime()){
                                deleteList.remove(x);
                                break;
                            }
                        }
                    }
                    // The listener receives this same list object on every change, whether checked
                    // or unchecked.
                    onItemSelectListener.onItemSelect(deleteList);
                }
            });
        }
    }

    interface OnItemSelectListener{
        void onItemSelect(List<Long> localTimeList);
    }
}
