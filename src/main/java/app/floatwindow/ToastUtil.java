/*
 * Keeps a single shared toast: each new message cancels the previous one before showing.
 * showFormattedToast treats its message as a String.format pattern, so literal percent signs must
 * be written as %%.
 */
package app.floatwindow;

import android.widget.Toast;

import com.jalbevo.timewindow.TimeWindowApp;

public final class ToastUtil {
    public static Toast toast;

    public static void showToast(String msg, int length) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(TimeWindowApp.instance, msg, length);
        toast.show();
    }

    public static void showFormattedToast(String msg, Object... args) {
        showToast(String.format(msg, args), Toast.LENGTH_SHORT);
    }
}
