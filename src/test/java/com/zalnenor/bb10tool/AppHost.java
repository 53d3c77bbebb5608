package com.zalnenor.bb10tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnenor.bb10tool.bean.BlueSingleton;
import com.zalnenor.bb10tool.main.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The Android host's part for the tests: mounted external storage, and UartService bound the way
 * Android binds a local service.
 */
public class AppHost {
    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BlueSingleton.getInstance().setUartService(null);
        Application app = RuntimeEnvironment.getApplication();
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UartService.class), service.onBind(null));
    }

    /** Lets the main looper run for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}
