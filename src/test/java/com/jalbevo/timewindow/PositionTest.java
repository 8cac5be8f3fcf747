/*
 * Checks the position dialog, the show-type choice and lock mode against the live float window.
 * Before each test, show() turns the window on and launches MainActivity. The dialog's arrows move
 * window().layoutParams by the current step and save the result under p_x and p_y. Rotation
 * restores a position kept under separate keys, l_x and l_y for landscape.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.floatwindow.FloatWindow;

/** Job 8: the position dialog, show type, rotation and lock mode. */
public class PositionTest extends AppTest {
    private MainActivity activity;

    @Before
    public void show() {
        app.setFloatEnabled(true, true, true);
        activity = launch();
    }

    @Test
    public void positionDialogStepsArrowsAndReset() {
        AlertDialog dialog = click(activity, R.id.item_reset_position);
        TextView offset = dialog.findViewById(R.id.tv_offset);
        // The step starts at 1 pixel, and each click on tv_offset moves it through 2, 5, 10, 20
        // and 50, so five clicks reach 50.
        assertEquals("1" + string(R.string.pixel), offset.getText().toString());
        for (int i = 0; i < 5; i++) offset.performClick(); // 2, 5, 10, 20, 50
        assertEquals("50" + string(R.string.pixel), offset.getText().toString());
        window().layoutParams.x = 100;
        window().layoutParams.y = 30;
        // With a step of 50, right takes x from 100 to 150 and up takes y from 30 to 0, since 30 −
        // 50 = −20 is clamped at zero.
        dialog.findViewById(R.id.view_right).performClick();
        dialog.findViewById(R.id.view_up).performClick();
        assertEquals(150, window().layoutParams.x);
        assertEquals(0, window().layoutParams.y);
        assertEquals(150, TimeWindowApp.prefs.getInt("p_x", 0));
        // One more click wraps the step from 50 back to 1, so left then gives 149 and down gives
        // 1.
        offset.performClick();
        dialog.findViewById(R.id.view_left).performClick();
        dialog.findViewById(R.id.view_down).performClick();
        assertEquals(149, window().layoutParams.x);
        assertEquals(1, window().layoutParams.y);
        dialog.findViewById(R.id.tv_reset).performClick();
        // Reset centres the window: x is half the screen width minus half the view width, y is
        // computed the same way from the height, and both are saved.
        assertEquals(FloatWindow.screenWidth / 2 - window().floatView.getWidth() / 2, window().layoutParams.x);
        assertEquals(FloatWindow.screenHeight / 2 - window().floatView.getHeight() / 2, TimeWindowApp.prefs.getInt("p_y", 0));

        // With edge snap on, the left arrow is refused with a toast and the window does not move.
        window().edgeSnap = true;
        dialog.findViewById(R.id.view_left).performClick();
        assertEquals(string(R.string.not_move_left_right), toast());
    }

    @Test
    public void showTypeAndRotationRestoreEachOrientation() {
        // Show type 2 hides the window in the starting configuration.
        choose(click(activity, R.id.auto_hide), 2); // landscape only
        assertEquals(View.GONE, window().floatView.getVisibility());
        assertEquals("仅横屏显示", value(activity, R.id.auto_hide));
        TimeWindowApp.prefs.putInt("l_x", 12);
        TimeWindowApp.prefs.putInt("l_y", 34);
        // Switching the qualifiers to landscape and passing the new configuration to FloatService
        // shows the window at the landscape position; idle() runs the work it posts.
        RuntimeEnvironment.setQualifiers("+land");
        FloatService service = Robolectric.setupService(FloatService.class);
        service.onConfigurationChanged(app.getResources().getConfiguration());
        idle();
        assertEquals(View.VISIBLE, window().floatView.getVisibility());
        assertEquals(12, window().layoutParams.x);
        assertEquals(34, window().layoutParams.y);
    }

    @Test
    public void lockModeLetsTouchesPassThrough() {
        // Lock mode adds FLAG_NOT_TOUCHABLE, so touches pass through the window; turning it off
        // removes that flag but keeps FLAG_NOT_FOCUSABLE.
        activity.findViewById(R.id.item_pin).performClick();
        assertTrue(TimeWindowApp.prefs.getBoolean("lockMode", false));
        assertTrue((window().layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        activity.findViewById(R.id.item_pin).performClick();
        assertEquals(0, window().layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue((window().layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
    }
}
