/*
 * Each test launches the settings screen, works the pattern dialog, then reads the float window's
 * text through tick() and checks what was stored in the prefs. setPattern needs the activity field
 * set first and works only for patterns that are accepted.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.util.ChineseCalendar;
import android.widget.EditText;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Year;

import util.AppUtils;

/** Job 3: the clock text, its pattern row and placeholders, and the refresh period. */
public class ClockTest extends AppTest {
    private MainActivity activity;

    /**
     * A closed dialog shows the pattern was accepted, because a refused pattern leaves the dialog
     * open.
     */
    private void setPattern(String pattern) {
        AlertDialog dialog = click(activity, R.id.time_container);
        type(dialog, R.id.edt_format, pattern);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void patternRowFillsPlaceholdersOnEachTick() {
        app.setFloatEnabled(true, true, true);
        activity = launch();
        AlertDialog dialog = click(activity, R.id.time_container);
        dialog.findViewById(R.id.btn_preview).performClick();
        // Picking entry 7 of the preview list copies that preset into the edit field.
        choose(latestDialog(), 7);
        assertEquals(MainActivity.timePatterns[7], ((EditText) dialog.findViewById(R.id.edt_format)).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(latestDialog().isShowing()); // the format help
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        LocalDate today = LocalDate.now();
        // Preset 7 shows the days left in the year: on day 100 of a 365-day year it shows 265.
        assertEquals("今年还剩" + (today.lengthOfYear() - today.getDayOfYear()) + "天", tick());
        assertEquals(MainActivity.timePatterns[7], TimeWindowApp.prefs.getString("pattern", null));

        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(System.currentTimeMillis());
        // Subtracting 1 makes the count zero-based, so cycle year 1 maps to index 0 in both
        // arrays. For example, year 41 gives 40, which is stem 0 and branch 4.
        int cycle = lunar.get(ChineseCalendar.YEAR) - 1; // ICU's own year in the 60-year cycle
        setPattern("{3}|{4}{5}|{7}{8}{9}|{6}|{10}|[1+2*3,2]|[7/2]|{1}");
        // The sticky battery broadcast with level 42 supplies the value that {1} shows at the end
        // of the pattern.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        idle();
        assertEquals(AppUtils.heavenlyStems[cycle % 10] + AppUtils.earthlyBranches[cycle % 12] + "|"
                        + AppUtils.lunarMonthNames[lunar.get(ChineseCalendar.MONTH)] + AppUtils.lunarDayNames[lunar.get(ChineseCalendar.DAY_OF_MONTH) - 1] + "|"
                        + AppUtils.heavenlyStems[cycle % 10] + AppUtils.earthlyBranches[cycle % 12] + AppUtils.zodiacNames[cycle % 12] + "|"
                        + Year.now().length() + "|-1|7.00|3.5|42",
                tick());

        setPattern("'ts'{2}");
        long before = System.currentTimeMillis();
        // substring(2) drops the quoted literal "ts", which leaves the millisecond value that {2}
        // shows.
        long shown = Long.parseLong(tick().substring(2));
        assertTrue(shown >= before && shown <= System.currentTimeMillis());
    }

    @Test
    public void badPatternIsRefusedAndTheDialogStays() {
        activity = launch();
        AlertDialog dialog = click(activity, R.id.time_container);
        // The trailing q makes the whole pattern invalid, so saving it must fail.
        type(dialog, R.id.edt_format, "HH:mm:ss q");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        assertTrue(toast().startsWith(string(R.string.save_fail)));
        // Because the default is also HH:mm:ss, the check passes only if nothing new was stored.
        assertEquals("HH:mm:ss", TimeWindowApp.prefs.getString("pattern", "HH:mm:ss"));
    }

    @Test
    public void refreshPeriodRowSetsTheTick() {
        activity = launch();
        // Entry 0 is the fastest period. The default of 4 makes the check fail if the key was
        // never written.
        choose(click(activity, R.id.item_time_refresh_period), 0);
        assertEquals(0, TimeWindowApp.prefs.getInt("timePeriod", 4));
        assertEquals("最高(1毫秒)", value(activity, R.id.item_time_refresh_period));
    }
}
