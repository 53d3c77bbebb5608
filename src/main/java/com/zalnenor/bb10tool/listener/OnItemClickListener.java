/*
 * Callback receiving the clicked view and its position index.
 */
package com.zalnenor.bb10tool.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClickListener(View view, int position);
}
