package com.jalbevo.timewindow;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.floatwindow.FloatWindow;

/**
 * The app as the host creates it: the manifest's Application, then the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected TimeWindowApp app;

    @Before
    public void createApp() {
        app = (TimeWindowApp) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected FloatWindow window() {
        return app.floatWindow;
    }

    protected MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a row of the settings screen and returns the dialog it opened. */
    protected AlertDialog click(MainActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The value shown on a row of the settings screen. */
    protected static String value(MainActivity activity, int rowId) {
        return ((ItemView) activity.findViewById(rowId)).valueTv.getText().toString();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an entry of a list dialog. */
    protected static void choose(AlertDialog dialog, int index) {
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    protected static void type(AlertDialog dialog, int editId, String text) {
        ((EditText) dialog.findViewById(editId)).setText(text);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** One tick of the window's timer, applied on the main thread; the timer thread is stopped. */
    protected String tick() {
        window().stopTimer();
        FloatWindow.refreshText(window(), false);
        idle();
        return window().textView.getText().toString();
    }

    protected String string(int id) {
        return app.getString(id);
    }
}
