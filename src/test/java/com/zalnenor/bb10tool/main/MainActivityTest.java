/*
 * Exercises MainActivity under Robolectric. A wrong four-digit code in the start dialog must show
 * a 指令不正确 snackbar and leave the dialog open. The three cards must start their screens: record and
 * connect both open RecordActivity, and the DFU card opens UpdateActivity.
 */
package com.zalnenor.bb10tool.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.zalnenor.bb10tool.AppHost;
import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.record.view.RecordActivity;
import com.zalnenor.bb10tool.update.view.UpdateActivity;
import com.zalnenor.bb10tool.views.PwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void wrongCodeShowsTipAndKeepsDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // setup() already shows the code dialog, so the latest dialog is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // no product of the digits 1-9 is a multiple of 10000, so the check never asks for 0000
        ((PwdEditText) dialog.findViewById(R.id.pwd_edit_text)).setText("0000");
        // Setting the text is enough to run the check; idling lets the snackbar appear.
        AppHost.idle(100);
        // The snackbar is looked up in the dialog's window, not the activity's.
        TextView tip = dialog.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("指令不正确", tip.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cardsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] cards = {R.id.main_record, R.id.main_connect, R.id.main_dfu};
        Class<?>[] screens = {RecordActivity.class, RecordActivity.class, UpdateActivity.class};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
