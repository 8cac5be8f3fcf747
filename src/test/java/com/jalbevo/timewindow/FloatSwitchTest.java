/*
 * Switches the float window on and off from three places: the main switch on the settings screen,
 * the quick settings tile and the tile row. Each path is checked by the number of window-manager
 * views, the stored floatSwitch pref and the window's timer.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.widget.Switch;

import com.jalbevo.timewindow.launcher.MainActivity;
import com.jalbevo.timewindow.launcher.UriLaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;

/** Job 2: the float window on and off, from the main switch, the tile and the tile row. */
public class FloatSwitchTest extends AppTest {
    /**
     * Only views that contain tv_info are counted, so the activity's own window and any dialogs
     * are left out.
     */
    private int windows() {
        return (int) ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()
                .stream().filter(view -> view.findViewById(R.id.tv_info) != null).count();
    }

    @Test
    public void mainSwitchAsksForPermissionThenShowsTheWindow() {
        // While overlay permission is refused, the switch stays off, the permission settings
        // screen is opened and no float view is created.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launch();
        Switch floatSwitch = activity.findViewById(R.id.float_switch);
        floatSwitch.performClick();
        assertFalse(floatSwitch.isChecked());
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertNull(window().floatView);

        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from the settings screen with permission granted finishes switching the
        // window on.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        assertTrue(floatSwitch.isChecked());
        assertTrue(TimeWindowApp.prefs.getBoolean("floatSwitch", false));
        assertEquals(1, windows());
        assertTrue(tick().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Robolectric only records that a service was started. setupService creates the service,
        // which then shows its foreground notification.
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        FloatService service = Robolectric.setupService(FloatService.class);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Turning the window on also schedules a repeating alarm every 60000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());

        // Screen off drops the timer and screen on creates it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(window().timer);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNotNull(window().timer);

        // Switching off removes the window and stops the timer. The default of true makes the
        // check fail if false was never stored.
        floatSwitch.performClick();
        assertEquals(0, windows());
        assertNull(window().timer);
        assertFalse(TimeWindowApp.prefs.getBoolean("floatSwitch", true));
    }

    @Test
    public void tileTogglesTheWindowAndOpensTheAppWithoutPermission() {
        QS tile = Robolectric.setupService(QS.class);
        // The tile's state is set by hand so the first click is known to turn the window on.
        tile.getQsTile().setState(Tile.STATE_INACTIVE);
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertEquals(1, windows());
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals(0, windows());

        // Without permission the tile stays inactive, shows no window and opens UriLaunchActivity.
        ShadowSettings.setCanDrawOverlays(false);
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertEquals(0, windows());
        assertEquals(UriLaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tileRowEnablesAndDisablesTheTile() {
        MainActivity activity = launch();
        ComponentName qs = new ComponentName(app, QS.class);
        // The component starts out enabled, so the first click disables it and the second enables
        // it again.
        activity.findViewById(R.id.switch_tile).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(qs));
        activity.findViewById(R.id.switch_tile).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(qs));
    }
}
