package com.zalnenor.bb10tool.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 升级通知点击后的目标：应用已在运行时回到原界面，否则从首页启动
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
