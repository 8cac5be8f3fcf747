/*
 * Thin accessors that read the day of month, month and extended year from an ICU ChineseCalendar,
 * where MONTH is zero-based.
 */
package util;

import android.icu.util.ChineseCalendar;

public final class ChineseCalendarUtils {
    public static int getDayOfMonth(ChineseCalendar ncd) {
        return ncd.get(ChineseCalendar.DAY_OF_MONTH);
    }

    public static int getMonth(ChineseCalendar ncd) {
        return ncd.get(ChineseCalendar.MONTH);
    }

    public static int getExtendedYear(ChineseCalendar ncd) {
        return ncd.get(ChineseCalendar.EXTENDED_YEAR);
    }
}
