/*
 * Sends MotionEvents straight to the window's touchListener to check dragging, tapping, long press
 * and edge snap. show() turns the float window on and keeps its view. touch() delivers one event
 * and runs the main looper, so any posted work finishes before the assertions. Positions are read
 * from window().layoutParams and from the saved p_x and p_y prefs.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import android.os.Looper;

import app.floatwindow.FloatWindow;

/** Job 6: dragging, tapping, long-pressing and edge snap on the float window. */
public class TouchTest extends AppTest {
    private View view;

    @Before
    public void show() {
        app.setFloatEnabled(true, true, true);
        view = window().floatView;
    }

    private void touch(int action, float x, float y) {
        // The event's down and event times are both 0; only the action and the x and y coordinates
        // vary.
        window().touchListener.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private void tap() {
        // Down and up at the same point, with no move in between.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void dragMovesTheWindowKeptOnScreenAndSavesIt() {
        window().layoutParams.x = 100;
        window().layoutParams.y = 200;
        // The window moves by the finger's delta: from 300,300 to 350,240 is +50,−60, so 100,200
        // becomes 150,140, which is saved on release.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 350, 240);
        touch(MotionEvent.ACTION_UP, 350, 240);
        assertEquals(150, window().layoutParams.x);
        assertEquals(140, window().layoutParams.y);
        assertEquals(150, TimeWindowApp.prefs.getInt("p_x", 0));
        assertEquals(140, TimeWindowApp.prefs.getInt("p_y", 0));
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        // A move far off screen is clamped: x stops at 0, and y stops at the screen height minus
        // the view height.
        touch(MotionEvent.ACTION_MOVE, -5000, 99999);
        touch(MotionEvent.ACTION_UP, -5000, 99999);
        assertEquals(0, window().layoutParams.x);
        assertEquals(FloatWindow.screenHeight - view.getHeight(), window().layoutParams.y);
    }

    @Test
    public void tapStartsPausesAndRestartsTheCountdown() {
        app.setSceneType(0);
        TimeWindowApp.prefs.putInt("KEY_SCENE_TYPE_SET_SECOND", 10);
        // Scene 0 with 10 s set; configure gets a 10000 ms target and a start of -1, the same
        // start value read below as paused.
        window().configure(true, 10000, -1, true);
        tap();
        // The first tap starts the countdown and the second pauses it, keeping the time left as
        // the new target, just under 10000.
        assertNotEquals(-1, window().countdownStart);
        assertEquals(string(R.string.countdown_started), toast());
        tap();
        assertEquals(-1, window().countdownStart);
        assertEquals(string(R.string.paused), toast());
        assertTrue(window().countdownTarget > 9000 && window().countdownTarget <= 10000);

        // A start 5 s before a 1000 ms target means the countdown has run out; a tap then restarts
        // it with the scene's full 10 s and saves the target under millisecond and the start under
        // datunm.
        window().configure(true, 1000, System.currentTimeMillis() - 5000, true);
        tap();
        assertEquals(10000, window().countdownTarget);
        assertEquals(10000, TimeWindowApp.prefs.prefs.getLong("millisecond", 0));
        assertEquals(window().countdownStart, TimeWindowApp.prefs.prefs.getLong("datunm", 0));
    }

    @Test
    public void longPressHidesToANotificationWhoseTapShowsItAgain() throws Exception {
        // Down with no up, followed by an 800 ms real sleep and idle(), counts as a long press,
        // which removes the view so floatView becomes null.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(800);
        idle();
        assertNull(window().floatView);
        assertEquals(string(R.string.float_hide_hint), toast());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(FloatWindow.NOTIFY_ID);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Sending the notification's content intent brings the window back and cancels the
        // notification.
        notification.contentIntent.send();
        idle();
        assertNotNull(window().floatView);
        assertNull(shadowOf(manager).getNotification(FloatWindow.NOTIFY_ID));
    }

    @Test
    public void edgeSnapSlidesToTheNearerSideOnRelease() {
        // The edge row is switched on from a launched activity, which sets both floatEdge and the
        // window's edgeSnap.
        launch().findViewById(R.id.item_edge).performClick();
        assertTrue(TimeWindowApp.prefs.getBoolean("floatEdge", false));
        assertTrue(window().edgeSnap);
        // Released 30 px from the right edge, the window slides within a second to rest flush
        // right, at screen width minus view width, and that x is saved.
        window().layoutParams.x = FloatWindow.screenWidth - view.getWidth() - 30;
        tap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(FloatWindow.screenWidth - view.getWidth(), window().layoutParams.x);
        assertEquals(FloatWindow.screenWidth - view.getWidth(), TimeWindowApp.prefs.getInt("p_x", 0));
        // Released 30 px from the left edge, it snaps to 0 instead.
        window().layoutParams.x = 30;
        tap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, window().layoutParams.x);
    }
}
