/*
 * Confirms the gradient editor. With at least two colour rows it reads the colours, saves them as
 * a JSON array string under gradientColors, closes the dialog and applies the gradient; with fewer
 * it shows a message and leaves the dialog open.
 */
package app.action;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.floatwindow.ToastUtil;
import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.launcher.MainActivity;

import org.json.JSONArray;

public final class GradientConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LinearLayout colorContainer;
    public final ViewGroup parent;
    public final AlertDialog dialog;

    public GradientConfirmListener(MainActivity activity, LinearLayout colorContainer, ViewGroup parent, AlertDialog dialog) {
        this.activity = activity;
        this.colorContainer = colorContainer;
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (colorContainer.getChildCount() < 2) {
            ToastUtil.showFormattedToast("至少需要设置两种颜色");
            return;
        }
        int[] colors = MainActivity.readColors(activity, parent);
        JSONArray arr = new JSONArray();
        // Each int colour is stored as its signed value, so opaque red 0xFFFF0000 is written as
        // -65536.
        for (int c : colors) arr.put(c);
        TimeWindowApp.prefs.putString(
                "gradientColors", arr.toString());
        dialog.dismiss();
        activity.applyGradient(true, colors);
    }
}
