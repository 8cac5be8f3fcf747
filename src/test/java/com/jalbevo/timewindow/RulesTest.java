/*
 * Checks the plain rules in AppUtils, ChineseCalendarUtils and ExpressionEvaluator without any
 * screen. at() turns a local date and time into epoch milliseconds, so goals and countdowns are
 * computed from fixed moments.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;

import android.icu.util.ChineseCalendar;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;

import util.AppUtils;
import util.ChineseCalendarUtils;
import util.ExpressionEvaluator;

/** The rules under the countdown scenes, the lunar placeholders and the [expression,digits] text. */
public class RulesTest extends AppTest {
    /**
     * Uses the system default zone, so midnight and new-year goals line up with local time in
     * whatever zone the test runs.
     */
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        return LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void goalsRunToTheNextMidnightOrNewYear() {
        // Scene 0 reads the value as seconds: 90 becomes 90000 ms.
        assertEquals(90000, AppUtils.computeGoal(0, 90));
        // Scene 2 counts to the next midnight: one second before it gives 1000, and exactly
        // midnight gives a full day rather than zero.
        assertEquals(1000, AppUtils.computeGoal(2, at(2025, 12, 31, 23, 59, 59)));
        assertEquals(24 * 3600000L, AppUtils.computeGoal(2, at(2025, 3, 1, 0, 0, 0)));
        // Scene 3 counts to the next new year; from the first instant of a leap year that is 366
        // days.
        assertEquals(3600000, AppUtils.computeGoal(3, at(2025, 12, 31, 23, 0, 0)));
        assertEquals(366 * 24 * 3600000L, AppUtils.computeGoal(3, at(2024, 1, 1, 0, 0, 0)));
    }

    @Test
    public void restartedCountdownLengthFollowsTheScene() {
        assertEquals(10000, AppUtils.computeCountdownMillis(0, 10));
        long hourAhead = at(2099, 1, 1, 1, 0, 0);
        // Scene 1 parses a yyyy/MM/dd HH:mm:ss string and returns the time left, with 1000 ms of
        // slack for the clock moving; a string in another format gives 0.
        assertEquals(hourAhead - System.currentTimeMillis(), AppUtils.computeCountdownMillis(1, "2099/01/01 01:00:00"), 1000);
        assertEquals(0, AppUtils.computeCountdownMillis(1, "2099-01-01"));
        assertEquals(1000, AppUtils.computeCountdownMillis(2, at(2025, 12, 31, 23, 59, 59)));
        // Scenes 4 to 10 each restart with one full week, whether the value passed is 1 or null.
        for (int weekday = 4; weekday <= 10; weekday++) {
            assertEquals(7 * 24 * 3600000L, AppUtils.computeCountdownMillis(weekday, weekday == 4 ? 1 : null));
        }
    }

    @Test
    public void lunarYearCycleAndNumberFormats() {
        ChineseCalendar calendar = new ChineseCalendar();
        calendar.setTimeInMillis(at(2024, 6, 1, 12, 0, 0));
        int cycle = ChineseCalendarUtils.getExtendedYear(calendar) - 2637 - 4; // as FloatWindow reads it
        // The same index picks the stem by its value mod 10, and the branch and zodiac animal by
        // its value mod 12.
        assertEquals("甲辰龙", AppUtils.heavenlyStems[cycle % 10] + AppUtils.earthlyBranches[cycle % 12] + AppUtils.zodiacNames[cycle % 12]);
        assertEquals("四月", AppUtils.lunarMonthNames[ChineseCalendarUtils.getMonth(calendar)]);
        // Month names are indexed by getMonth as is, while day names are indexed from zero, so the
        // day is reduced by one.
        assertEquals("廿五", AppUtils.lunarDayNames[ChineseCalendarUtils.getDayOfMonth(calendar) - 1]);

        assertEquals(10, AppUtils.decimalFormats.length);
        // Index n of decimalFormats keeps n decimal places; 2/3 is cut to 0.666 at three places
        // rather than rounded, and 2.5 is padded with zeros at nine.
        assertEquals("0", AppUtils.decimalFormats[0].format(2.0 / 3));
        assertEquals("0.666", AppUtils.decimalFormats[3].format(2.0 / 3));
        assertEquals("2.500000000", AppUtils.decimalFormats[9].format(2.5));
    }

    @Test
    public void expressionsKeepPrecedenceAndLeftAssociativity() {
        // 8-3-2 gives 3 only when read left to right; grouping the right side first would give 7.
        assertEquals(3.0, ExpressionEvaluator.evaluate("8-3-2"), 0);
        assertEquals(14.0, ExpressionEvaluator.evaluate("2+3*4"), 0);
        assertEquals(4.0, ExpressionEvaluator.evaluate("(2+3)×4÷5"), 0);
        assertEquals(3.0, ExpressionEvaluator.evaluate("7%4"), 0);
        // × and ÷ are accepted as operators and % gives the remainder, while an unknown token
        // makes the result null.
        assertNull(ExpressionEvaluator.evaluate("D+1"));
    }
}
