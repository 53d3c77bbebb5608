package com.zalnenor.bb10tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnenor.bb10tool.bean.BlueSingleton;
import com.zalnenor.bb10tool.main.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android host's part for the tests: mounted external storage, and UartService bound the way
 * Android binds a local service.
 */
public class AppHost {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BlueSingleton.getInstance().setUartService(null);
        Application app = RuntimeEnvironment.getApplication();
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UartService.class), service.onBind(null));
    }

    /** Starts the activity as Android does; close() ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Ends the activities that open() started, so none of them hears the next test's link. */
    public static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Lets the main looper run for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view under root that shows the text. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
