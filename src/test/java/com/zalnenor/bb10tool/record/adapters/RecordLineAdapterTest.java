/*
 * Checks how RecordLineAdapter shows a single DeviceLine. A fresh line shows its sync button and
 * hides the status. Each state later set through updateListStatus hides the button and shows that
 * state's text. The receiving text carries the progress as a percentage with two decimals.
 */
package com.zalnenor.bb10tool.record.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.bean.DeviceLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecordLineAdapterTest {

    @Test
    public void rowShowsSyncButtonOrStatus() {
        // No listener is needed, because the test only binds.
        RecordLineAdapter adapter = new RecordLineAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setData(Collections.singletonList(new DeviceLine()));
        // One holder is bound again after each change, so the same two views are checked
        // throughout.
        RecordLineAdapter.RecordViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        View sync = holder.itemView.findViewById(R.id.item_record_sync_btn);
        TextView status = holder.itemView.findViewById(R.id.item_record_status_text_view);
        adapter.onBindViewHolder(holder, 0);
        // A new DeviceLine is in its initial state, so only the sync button shows.
        assertEquals(View.VISIBLE, sync.getVisibility());
        assertEquals(View.GONE, status.getVisibility());

        // Each state is set in turn with the same progress, and the text it produces is checked.
        int[] states = {RecordLineAdapter.State.RECEIVING, RecordLineAdapter.State.PARSING,
                RecordLineAdapter.State.COMPLETED, RecordLineAdapter.State.ERROR};
        String[] texts = {"45.50%已接收", "转化记录中", "点击查看", "解析单条记录出错"};
        for (int i = 0; i < states.length; i++) {
            // In RECEIVING, 45.5 is shown as 45.50%已接收; the other states show fixed text.
            adapter.updateListStatus(0, 45.5, states[i]);
            adapter.onBindViewHolder(holder, 0);
            assertEquals(View.GONE, sync.getVisibility());
            assertEquals(texts[i], status.getText().toString());
        }
        // out of range: ignored
        adapter.updateListStatus(1, 0, RecordLineAdapter.State.INIT);
        // Row 0 still holds ERROR, the last state set in the loop.
        assertEquals(RecordLineAdapter.State.ERROR, adapter.getItem(0).getStatus());
    }
}
