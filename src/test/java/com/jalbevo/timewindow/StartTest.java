/*
 * Covers launching the settings screen and restoring the window after boot. The first test stores
 * prefs before launch, reads them back from the rows, then launches twice more to reach the
 * donation dialog. The second registers a shadow AppTask with ActivityManager so the effect of the
 * hide-from-recents switch can be seen. The third sends the boot broadcast to Start.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Test;

import java.util.Collections;

import org.robolectric.shadows.ShadowAppTask;

/** Jobs 1 (start) and 12 (boot). */
public class StartTest extends AppTest {
    @Test
    public void settingsScreenShowsStoredValuesAndAsksForDonationOnThirdOpen() {
        // Values are stored before launch, so the rows must read them from prefs when the activity
        // is created.
        TimeWindowApp.prefs.putInt("timeTextSize", 30);
        TimeWindowApp.prefs.putInt("show_type", 2);
        TimeWindowApp.prefs.putString("pattern", "HH:mm");
        TimeWindowApp.prefs.putInt("timePeriod", 8);
        TimeWindowApp.prefs.putInt("winWidth", 300);
        TimeWindowApp.prefs.putInt("textTimeAlign", 1);
        TimeWindowApp.prefs.putBoolean("lockMode", true);
        MainActivity activity = launch();
        assertEquals("30", value(activity, R.id.item_time_size));
        assertEquals("仅横屏显示", value(activity, R.id.auto_hide));
        assertEquals("HH:mm", value(activity, R.id.time_container));
        assertEquals("最低(1秒)", value(activity, R.id.item_time_refresh_period));
        assertEquals("300", value(activity, R.id.item_width));
        assertEquals("居中", value(activity, R.id.item_time_align));
        // The countdown row has two lines, the scene name and the set value; with no value stored
        // it shows -1.
        assertEquals("秒数倒计时\n-1秒", value(activity, R.id.item_countdown_scene));
        assertTrue(((ItemView) activity.findViewById(R.id.item_pin)).toggleSwitch.isChecked());
        assertEquals(string(R.string.local_time), ((ItemView) activity.findViewById(R.id.item_time_sync)).subtitleView.getText().toString());
        // Launches are counted: there is no dialog on the first two, and the donate_title dialog
        // appears on the third.
        assertNull(latestDialog());

        launch();
        assertNull(latestDialog());
        launch();
        assertEquals(string(R.string.donate_title), shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void hideFromRecentsKeepsTheTaskOutOfRecents() {
        // The task is registered before launch so the activity finds it in the task list.
        ActivityManager.AppTask task = newTask();
        MainActivity activity = launch();
        assertFalse(shadowOf(task).isExcludedFromRecents());
        activity.findViewById(R.id.switch_hide_recent).performClick();
        assertTrue(shadowOf(task).isExcludedFromRecents());
        // A new task for the next launch shows the setting is applied again at start, not only
        // when the switch is clicked.
        task = newTask();
        launch(); // the next start
        assertTrue(shadowOf(task).isExcludedFromRecents());
    }

    /**
     * Makes the given task the only one the ActivityManager shadow reports, replacing any task set
     * before.
     */
    private ActivityManager.AppTask newTask() {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        return task;
    }

    @Test
    public void bootShowsTheWindowAgainWhenItsSwitchWasOn() {
        TimeWindowApp.prefs.putBoolean("floatSwitch", true);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Start must be the first receiver the package manager finds for BOOT_COMPLETED.
        assertEquals(Start.class.getName(), app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        // onCreate runs again, as in a freshly started process, so prefs and app state are ready
        // before onReceive.
        app.onCreate(); // the process that the broadcast starts
        new Start().onReceive(app, boot);
        assertNotNull(window().floatView);
        // With the default pattern, the first tick renders as HH:mm:ss.
        assertTrue(tick().matches("\\d\\d:\\d\\d:\\d\\d"));
    }
}
