package com.jalbevo.timewindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.jalbevo.timewindow.launcher.MainActivity;
import com.jalbevo.timewindow.launcher.UriLaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Job 10: settings transfer by the one-key preset and by URI. */
public class TransferTest extends AppTest {
    private void storeSettings() {
        TimeWindowApp.prefs.putInt("timeTextSize", 44);
        TimeWindowApp.prefs.putString("pattern", "HH:mm {1}%");
        TimeWindowApp.prefs.putBoolean("countdown", true);
        // A negative offset and a value past the int range check that long prefs come through the
        // round trip unchanged.
        TimeWindowApp.prefs.prefs.edit().putLong("time_offset", -40).putLong("millisecond", 1800000000000L).apply();
        app.setSceneType(3);
    }

    private AlertDialog preset(MainActivity activity) {
        return click(activity, R.id.one_key_preset);
    }

    private String copyLine() {
        MainActivity activity = launch();
        press(preset(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(string(R.string.copied_text), toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied line is read back from the first item of the clipboard's primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void presetCopiesAndImportsAllSettings() {
        storeSettings();
        String line = copyLine();
        // The store is snapshotted right after copying, so it can be compared with what the import
        // writes.
        Map<String, ?> before = new HashMap<>(TimeWindowApp.prefs.prefs.getAll());
        assertFalse(line.contains("\n"));
        // Clearing prefs and resetting the scene means every compared value must come from the
        // import; the window is shown so the import has one to rebuild.
        TimeWindowApp.prefs.prefs.edit().clear().apply();
        app.setSceneType(0);
        app.setFloatEnabled(true, true, true);

        MainActivity activity = launch();
        AlertDialog dialog = preset(activity);
        ((EditText) shadowOf(dialog).getView()).setText(line);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        Map<String, Object> after = new HashMap<>(TimeWindowApp.prefs.prefs.getAll());
        // floatSwitch is removed before comparing, so the window's on/off key is left out of the
        // check.
        after.remove("floatSwitch");
        assertEquals(before, after);
        // Importing also restores the scene type, rebuilds the window in countdown mode, finishes
        // the activity and starts a new MainActivity.
        assertEquals(3, app.getSceneType());
        assertTrue(window().countdownMode); // the window was rebuilt
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh launch then reads the imported size on its row.
        assertEquals("44", value(launch(), R.id.item_time_size));
    }

    @Test
    public void presetRefusesEmptyAndBadLines() {
        MainActivity activity = launch();
        AlertDialog dialog = preset(activity);
        // Empty input is refused with empty_input, and a line that cannot be read gives a failure
        // toast; in both cases the dialog stays open and the activity keeps running.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.empty_input), toast());
        ((EditText) shadowOf(dialog).getView()).setText("bm90IGpzb24");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("配置失败！", toast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void uriAppliesItsLineAndRefusesABadOne() {
        storeSettings();
        String line = copyLine();
        TimeWindowApp.prefs.prefs.edit().clear().apply();
        // The copied line goes straight into the p query parameter.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("timewindow://config?p=" + line));
        assertEquals(UriLaunchActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // UriLaunchActivity applies the line during setup and finishes; the negative long offset
        // comes back intact.
        UriLaunchActivity activity = Robolectric.buildActivity(UriLaunchActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(44, TimeWindowApp.prefs.getInt("timeTextSize", 0));
        assertEquals(-40, TimeWindowApp.prefs.prefs.getLong("time_offset", 0));

        // A bad p value gives a parse failure toast, and an empty one gives the empty_input toast,
        // after which the activity still finishes.
        Robolectric.buildActivity(UriLaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("timewindow://config?p=bm90IGpzb24"))).setup();
        assertEquals("解析失败", toast());
        activity = Robolectric.buildActivity(UriLaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("timewindow://config?p="))).setup().get();
        assertEquals(string(R.string.empty_input), toast());
        assertTrue(activity.isFinishing());
    }
}
