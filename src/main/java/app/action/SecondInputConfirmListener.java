/*
 * Validates the countdown length typed into the seconds dialog and starts that countdown. The text
 * is read first as a whole number of seconds and, if that fails, as hours:minutes:seconds. A
 * non-negative result within the cap is turned into a goal by AppUtils.computeGoal, saved with a
 * start time, sent to the float window and kept for the next dialog. Errors show a toast and leave
 * the dialog open.
 */
package app.action;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.floatwindow.ToastUtil;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.launcher.MainActivity;

import util.AppSettings;
import util.AppUtils;

public final class SecondInputConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final CheckBox startCheckBox;
    public final AlertDialog dialog;

    public SecondInputConfirmListener(MainActivity activity, EditText input, CheckBox startCheckBox, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.startCheckBox = startCheckBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View continueButton) {
        if (input.getText().toString().isEmpty()) {
            ToastUtil.showToast(activity.getString(R.string.empty_input), Toast.LENGTH_SHORT);
        } else {
            String text = input.getText().toString().trim();
            Integer seconds = null;
            try {
                long inputNum = Long.parseLong(text);
                // Capping at 1,800,000,000 keeps the int cast below exact, since that is under
                // Integer.MAX_VALUE of 2,147,483,647; values under Integer.MIN_VALUE are refused too.
                if (inputNum > 1800000000L || inputNum < Integer.MIN_VALUE) {
                    ToastUtil.showFormattedToast(
                            activity.getString(R.string.countdown_limit_0_5_m));
                    return;
                } else {
                    seconds = (int) inputNum;
                }
            } catch (Exception e) {
                // Fall back to the "h:m:s" form
                try {
                    // Only exactly three colon-separated parts are accepted, with minutes and
                    // seconds from 0 to 59 and no range check on hours; for example 1:02:03 gives
                    // 3600 + 120 + 3 = 3723 seconds. Any other shape leaves seconds null.
                    String[] parts = text.split(":");
                    if (parts.length == 3) {
                        int hour = Integer.parseInt(parts[0]);
                        int min = Integer.parseInt(parts[1]);
                        int sec = Integer.parseInt(parts[2]);
                        if (!(min >= 0 && min < 60) || !(sec >= 0 && sec < 60)) {
                            seconds = null;
                        } else {
                            seconds = 3600 * hour + 60 * min + sec;
                        }
                    }
                } catch (Exception e1) {
                    seconds = null;
                }
            }
            // Negative results, such as -5 or -1:00:00, fail this test and get the input-error
            // message.
            if (seconds != null && seconds >= 0) {
                if (seconds > 1800000000L) {
                    ToastUtil.showFormattedToast(activity.getString(R.string.countdown_limit_0_5_m));
                } else {
                    long goal = AppUtils.computeGoal(0, seconds);
                    long start;
                    AppSettings.setCountdownTarget(goal);
                    // With the start box ticked the countdown runs from now; otherwise the start
                    // is -1 and any saved pausedText is removed.
                    if (startCheckBox.isChecked()) {
                        start = System.currentTimeMillis();
                    } else {
                        start = -1;
                        TimeWindowApp.prefs.prefs.edit().remove("pausedText").apply();
                    }
                    AppSettings.setCountdownStart(start);
                    TimeWindowApp.instance.floatWindow.configure(true, goal, start, true);
                    TimeWindowApp.instance.setSceneType(0);
                    // The seconds are kept in memory and in preferences under
                    // KEY_SCENE_TYPE_SET_SECOND for later reuse.
                    TimeWindowApp.instance.sceneTypeSetSecond = seconds;
                    TimeWindowApp.prefs.putInt(
                            "KEY_SCENE_TYPE_SET_SECOND", seconds);
                    // The dialog closes only on this success path.
                    dialog.dismiss();
                    activity.setSceneValue(
                            activity.describeCountdownScene(seconds));
                }
            } else {
                ToastUtil.showFormattedToast(activity.getString(R.string.input_error));
            }
        }
    }
}
