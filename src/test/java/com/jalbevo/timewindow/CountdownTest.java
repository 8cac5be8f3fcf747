/*
 * @Before turns the float window on, launches the settings screen and clicks the mode row, so
 * every test starts in countdown mode. Tests pick scenes through the scene list, type into the
 * dialog that follows and press its buttons. They then compare the window's countdownTarget and
 * countdownStart with the stored "millisecond" value, the row text, the prefs and the latest
 * toast.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import app.floatwindow.ScaledTextSpan;

/** Jobs 4 (countdown mode, format, end hint) and 5 (scenes). */
public class CountdownTest extends AppTest {
    private MainActivity activity;

    @Before
    public void countdownOn() {
        app.setFloatEnabled(true, true, true);
        activity = launch();
        // The mode row toggles countdown mode. idle() runs the work it posted to the main looper.
        activity.findViewById(R.id.item_mode_value).performClick();
        idle();
    }

    /**
     * The list index matches the scene type: 0 seconds, 1 a custom time, 2 the end of today, 3 the
     * end of the year, and 4 to 10 the weekdays. Only scenes 0 and 1 are followed by an input
     * dialog that the caller uses.
     */
    private AlertDialog scene(int which) {
        choose(click(activity, R.id.item_countdown_scene), which);
        return latestDialog();
    }

    /**
     * This reads the raw SharedPreferences value that the scene rows write, and gives 0 when it is
     * absent.
     */
    private long goal() {
        return TimeWindowApp.prefs.prefs.getLong("millisecond", 0);
    }

    @Test
    public void modeSwitchFormatAndEndHint() {
        assertTrue(TimeWindowApp.prefs.getBoolean("countdown", false));
        assertTrue(window().countdownMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.time_container).getVisibility());

        AlertDialog format = click(activity, R.id.item_countdown_format);
        format.findViewById(R.id.btn_preview).performClick();
        choose(latestDialog(), 3);
        press(format, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.countdownPatterns[3], value(activity, R.id.item_countdown_format));
        format = click(activity, R.id.item_countdown_format);
        // {d} is whole days and {ph}{pm}{ps} are the zero-padded parts. {th}{tm}{ts} are running
        // totals of hours, minutes and seconds.
        type(format, R.id.edt_format, "{d}天{ph}:{pm}:{ps}|{th}|{tm}|{ts}");
        press(format, DialogInterface.BUTTON_POSITIVE);
        // 90061500 ms is 1 day, 1 h, 1 min and 1.5 s, counted from now. The expected line shows 25
        // total hours, 1501 minutes and 90061 seconds, which means part seconds are dropped, not
        // rounded.
        window().configure(true, 90061500, System.currentTimeMillis(), false);
        assertEquals("1天01:01:01|25|1501|90061", tick());

        AlertDialog hint = click(activity, R.id.item_countdown_hint);
        type(hint, R.id.edt_input, "结束了");
        press(hint, DialogInterface.BUTTON_POSITIVE);
        // A 1 s countdown that started 5 s ago has already ended, so the custom end hint is shown
        // instead of a time.
        window().configure(true, 1000, System.currentTimeMillis() - 5000, false);
        assertEquals("结束了", tick());
        // The neutral button restores the default hint, and both the row and the window show that
        // default.
        press(click(activity, R.id.item_countdown_hint), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("时间到！", value(activity, R.id.item_countdown_hint));
        assertEquals("时间到！", tick());

        // A second click on the mode row switches back to the clock.
        activity.findViewById(R.id.item_mode_value).performClick();
        assertFalse(window().countdownMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_container).getVisibility());
    }

    @Test
    public void secondsSceneTakesSecondsOrHoursMinutesSecondsAndRefusesBadInput() {
        AlertDialog dialog = scene(0);
        // 1:30:05 is 1×3600 + 30×60 + 5 = 5405 s, which becomes a target of 5405000 ms.
        type(dialog, R.id.edt_input, "1:30:05");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(5405000, window().countdownTarget);
        assertEquals("秒数倒计时\n5405秒", value(activity, R.id.item_countdown_scene));
        assertEquals(5405, TimeWindowApp.prefs.getInt("KEY_SCENE_TYPE_SET_SECOND", 0));

        dialog = scene(0);
        ((CheckBox) dialog.findViewById(R.id.cb_start)).setChecked(false);
        dialog.findViewById(R.id.clear).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.empty_input), toast());
        // Each input fails in its own way: letters, 60 minutes, a minus sign, and only two parts.
        // The assert message names the input that failed.
        for (String bad : new String[]{"abc", "1:60:00", "-5", "1:2"}) {
            type(dialog, R.id.edt_input, bad);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(bad, string(R.string.input_error), toast());
        }
        // One above 1800000000 is refused with the limit message, and the dialog stays open.
        type(dialog, R.id.edt_input, "1800000001");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.countdown_limit_0_5_m), toast());
        assertTrue(dialog.isShowing());
        type(dialog, R.id.edt_input, "90");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, window().countdownStart); // waits for a tap
        assertEquals(90000, window().countdownTarget);
        assertTrue(tick().endsWith("点击开始"));
        // the smaller play marker follows its line: one a line lower is drawn a line lower
        ScaledTextSpan marker = ((Spanned) window().textView.getText()).getSpans(0, 1, ScaledTextSpan.class)[0];
        float[] baseline = new float[1];
        // This Canvas only records the baseline y that the span passes to drawText, so the two
        // draws can be compared.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baseline[0] = y;
            }
        };
        // The arguments after the text are start, end, x, top, baseline y and bottom. The second
        // call moves the line down by 60 px, so the recorded baseline must move by the same 60.
        marker.draw(canvas, "▶", 0, 1, 0, 0, 40, 60, new Paint());
        float firstLine = baseline[0];
        marker.draw(canvas, "▶", 0, 1, 0, 60, 100, 120, new Paint());
        assertEquals(firstLine + 60, baseline[0], 0.01);
    }

    @Test
    public void customTimeSceneTakesNineLayoutsAndRefusesOthers() {
        // The nine layouts cover dashes, slashes, seconds left out and compact digit forms.
        // stored[i] is the normalised yyyy/MM/dd HH:mm:ss form, with any missing time parts set to
        // zero.
        String[] layouts = {"2031-2-3 4:05:06", "2031/2/3 4:05:06", "2031/2/3 4:05", "2031-2-3 4:05",
                "20310203040506", "203102030405", "20310203", "2031-2-3", "2031/2/3"};
        String[] stored = {"2031/02/03 04:05:06", "2031/02/03 04:05:06", "2031/02/03 04:05:00", "2031/02/03 04:05:00",
                "2031/02/03 04:05:06", "2031/02/03 04:05:00", "2031/02/03 00:00:00", "2031/02/03 00:00:00", "2031/02/03 00:00:00"};
        for (int i = 0; i < layouts.length; i++) {
            AlertDialog dialog = scene(1);
            type(dialog, R.id.edt_input, layouts[i]);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(layouts[i], stored[i], TimeWindowApp.prefs.getString("KEY_SCENE_TYPE_SET_TIME", null));
        }
        // The last layout stored midnight of 2031-02-03 in the system zone. The target is that
        // instant minus the start, give or take 1 s.
        long target = LocalDateTime.of(2031, 2, 3, 0, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(target - window().countdownStart, window().countdownTarget, 1000);
        assertEquals("自定义时间\n2031/02/03 00:00:00", value(activity, R.id.item_countdown_scene));

        AlertDialog dialog = scene(1);
        // A date with dots fits none of the layouts, so it gets a format error and the dialog
        // stays open.
        type(dialog, R.id.edt_input, "2031.2.3");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.format_error), toast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void dayYearAndWeekdayScenesEndAtTheComingMidnight() {
        ZonedDateTime now = ZonedDateTime.now();
        scene(2);
        long midnight = now.toLocalDate().plusDays(1).atStartOfDay(now.getZone()).toInstant().toEpochMilli();
        // The 2 s tolerance covers the time between the app computing the goal and this read.
        assertEquals(midnight - System.currentTimeMillis(), window().countdownTarget, 2000);
        assertEquals("今天结束", value(activity, R.id.item_countdown_scene));
        scene(3);
        long newYear = LocalDate.of(now.getYear() + 1, 1, 1).atStartOfDay(now.getZone()).toInstant().toEpochMilli();
        assertEquals(newYear - System.currentTimeMillis(), goal(), 2000);
        assertEquals(goal(), window().countdownTarget);
        assertEquals(3, app.getSceneType());
        // Scenes 4 to 10 map through which − 3 to Monday through Sunday. The goal is positive and
        // at most one week.
        for (int which = 4; which <= 10; which++) {
            scene(which);
            // plusNanos turns the millisecond goal into nanoseconds. Adding one second covers the
            // milliseconds spent since the goal was computed, so the end lands on the chosen
            // weekday.
            ZonedDateTime end = ZonedDateTime.now().plusNanos(goal() * 1000000);
            assertEquals(DayOfWeek.of(which - 3), end.plusSeconds(1).getDayOfWeek());
            assertTrue(goal() > 0 && goal() <= 7 * 24 * 3600 * 1000L);
            assertEquals(which, app.getSceneType());
            assertEquals(goal(), window().countdownTarget);
        }
    }
}
