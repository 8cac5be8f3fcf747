/*
 * Validates the date text typed into the custom-time dialog and, when it parses, starts a
 * countdown to that moment. The text is matched against nine accepted layouts to choose a
 * SimpleDateFormat and then parsed. The gap from now is saved as the countdown target alongside
 * the start time and pushed to the float window. The date is stored back in the slash form with
 * seconds, which ScheduleOptionListener later puts in the input as its default text. The dialog is
 * only dismissed on success, so bad input leaves it open for correction.
 */
package app.action;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.floatwindow.ToastUtil;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.launcher.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.AppSettings;

public final class DateInputConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final AlertDialog dialog;

    public DateInputConfirmListener(MainActivity activity, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View continueButton) {
        // An empty field gets its own message; this test uses the untrimmed text, so whitespace
        // alone goes on to the layout checks and fails there.
        if (input.getText().toString().isEmpty()) {
            ToastUtil.showToast(activity.getString(R.string.empty_input), Toast.LENGTH_SHORT);
        } else {
            SimpleDateFormat inputFormat = null;
            String text = input.getText().toString().trim();
            // Each pattern must match the whole trimmed text, so no two layouts overlap; the 14,
            // 12 and 8-digit forms differ only in length, and the dash and slash forms allow
            // single-digit month, day and time fields.
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}")) {
                inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TimeWindowApp.locale);
            } else if (text.matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}")) {
                inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", TimeWindowApp.locale);
            } else if (text.matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}")) {
                inputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", TimeWindowApp.locale);
            } else if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}")) {
                inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", TimeWindowApp.locale);
            } else if (text.matches("\\d{14}")) {
                inputFormat = new SimpleDateFormat("yyyyMMddHHmmss", TimeWindowApp.locale);
            } else if (text.matches("\\d{12}")) {
                inputFormat = new SimpleDateFormat("yyyyMMddHHmm", TimeWindowApp.locale);
            } else if (text.matches("\\d{8}")) {
                inputFormat = new SimpleDateFormat("yyyyMMdd", TimeWindowApp.locale);
            } else if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                inputFormat = new SimpleDateFormat("yyyy-MM-dd", TimeWindowApp.locale);
            } else if (text.matches("\\d{4}/\\d{1,2}/\\d{1,2}")) {
                inputFormat = new SimpleDateFormat("yyyy/MM/dd", TimeWindowApp.locale);
            } else {
                // No layout matched, so inputFormat stays null and the parse below is skipped.
                ToastUtil.showFormattedToast(activity.getString(R.string.format_error));
            }
            if (inputFormat != null) {
                // The stored layout equals the second accepted one, so a saved value re-entered
                // unchanged parses again.
                SimpleDateFormat storedFormat = new SimpleDateFormat(
                                        "yyyy/MM/dd HH:mm:ss", TimeWindowApp.locale);
                try {
                    Date date = inputFormat.parse(text);
                    long current = System.currentTimeMillis();
                    AppSettings.setCountdownStart(current);
                    // Goal is the target time minus the start just saved, in milliseconds, and is
                    // negative for a moment already past.
                    long goal = date.getTime() - current;
                    AppSettings.setCountdownTarget(goal);
                    TimeWindowApp.instance.floatWindow.configure(true, goal, System.currentTimeMillis(), false);
                    TimeWindowApp.instance.setSceneType(1);
                    String dateStr = storedFormat.format(date);
                    TimeWindowApp.prefs.putString(
                            "KEY_SCENE_TYPE_SET_TIME", dateStr);
                    dialog.dismiss();
                    activity.setSceneValue(
                            activity.describeCustomScene(dateStr));
                } catch (ParseException e) {
                    ToastUtil.showFormattedToast(activity.getString(R.string.format_error));
                }
            }
        }
    }
}
