/*
 * Activity that only runs the default creation step and sets no layout of its own.
 */
package com.zalnenor.bb10tool.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PwaDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
