/*
 * Marks the given app task so it is left out of the recents list.
 */
package app.action;

import android.app.ActivityManager;

public final class RecentsUtil {
    public static void excludeFromRecents(ActivityManager.AppTask task) {
        task.setExcludeFromRecents(true);
    }
}
