/*
 * Returns January of the given year as a YearMonth.
 */
package util;

import java.time.YearMonth;

public final class YearMonthUtils {
    public static YearMonth firstMonthOfYear(int year) {
        return YearMonth.of(year, 1);
    }
}
