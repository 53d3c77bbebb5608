package com.zalnenor.bb10tool;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalnenor.bb10tool.main.MainActivity;
import com.zalnenor.bb10tool.standin.Bb10Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. Builds the launcher MainActivity under Robolectric,
 * with MyApplication from the manifest and the BB10 stand-in advertising, saves a picture of the
 * screen to target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.prepare();
        new Bb10Device(RuntimeEnvironment.getApplication(), "BB10", "C0:11:22:33:44:55");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(100);
        View screen = activity.getWindow().getDecorView();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen (target/screen.png):\n" + AppHost.texts(screen) + "Dialog:\n" + AppHost.texts(dialog));
    }
}
