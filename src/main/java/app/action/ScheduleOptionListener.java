/*
 * Handles a pick from the countdown-scene list, keyed by item index, after dismissing the list.
 * Indices 2 and 3 start a countdown at once from AppUtils.computeGoal and label the scene from
 * sceneNames. Indices 0 and 1 open a seconds or a date input dialog whose confirm listeners finish
 * the setup. Indices 4 to 10 are passed to applyWeeklyScene with a second number, and any other
 * index only closes the list.
 */
package app.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.launcher.MainActivity;

import util.AppSettings;
import util.AppUtils;

public final class ScheduleOptionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ScheduleOptionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        String valueText;
        switch (which) {
            case 2: {
                TimeWindowApp.instance.setSceneType(which);
                // One clock reading serves both the float window and the saved start, so the two
                // agree.
                long current = System.currentTimeMillis();
                long goal = AppUtils.computeGoal(2, current);
                TimeWindowApp.instance.floatWindow.configure(true, goal, current, false);
                AppSettings.setCountdownStart(current);
                AppSettings.setCountdownTarget(goal);
                valueText = activity.sceneNames[which];
                break;
            }
            case 3: {
                TimeWindowApp.instance.setSceneType(which);
                long current = System.currentTimeMillis();
                long goal = AppUtils.computeGoal(3, current);
                TimeWindowApp.instance.floatWindow.configure(true, goal, current, false);
                AppSettings.setCountdownStart(current);
                AppSettings.setCountdownTarget(goal);
                valueText = activity.sceneNames[which];
                break;
            }
            case 0:
                // The seconds dialog is prefilled with the last stored seconds value, with the
                // cursor placed at its end.
                final View in = activity.getLayoutInflater().inflate(R.layout.dialog_input_second, null, false);
                final CheckBox startCheckBox = in.findViewById(R.id.cb_start);
                final EditText input = in.findViewById(R.id.edt_input);
                input.setText(String.valueOf(TimeWindowApp.instance.getSceneTypeSetSecond()));
                input.setSelection(input.getText().length());
                in.findViewById(R.id.clear).setOnClickListener(new ClearTextListener(input));
                // The positive button gets a null listener here and its real handler only after
                // show, since getButton returns null before the dialog is shown. A handler set on
                // the Button directly also keeps the dialog from closing by itself, so invalid
                // input leaves it open.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.sceneNames[0])
                        .setView(in)
                        .setPositiveButton("设定", null)
                        .setNegativeButton("取消", null)
                        .show();
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new SecondInputConfirmListener(activity, input, startCheckBox, dialog));
                return;
            case 1:
                final View dateView = activity.getLayoutInflater().inflate(R.layout.dialog_input_time, null, false);
                EditText dateInput = dateView.findViewById(R.id.edt_input);
                // Prefills the saved target date, or empty text when none has been stored.
                dateInput.setText(TimeWindowApp.prefs.getString(
                        "KEY_SCENE_TYPE_SET_TIME", ""));
                dateInput.setSelection(dateInput.getText().length());
                AlertDialog dateDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.sceneNames[1])
                        .setView(dateView)
                        .setPositiveButton("设定", null)
                        .setNegativeButton("取消", null)
                        .show();
                Button btn = dateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setOnClickListener(new DateInputConfirmListener(activity, dateInput, dateDialog));
                return;
            // The weekly scenes map index to a second argument: 10 gives 1, and 4 to 9 give 2 to 7
            // in order.
            case 4:
                activity.applyWeeklyScene(which, 2);
                return;
            case 5:
                activity.applyWeeklyScene(which, 3);
                return;
            case 10:
                activity.applyWeeklyScene(which, 1);
                return;
            case 6:
                activity.applyWeeklyScene(which, 4);
                return;
            case 7:
                activity.applyWeeklyScene(which, 5);
                return;
            case 8:
                activity.applyWeeklyScene(which, 6);
                return;
            case 9:
                activity.applyWeeklyScene(which, 7);
                return;
            default:
                return;
        }
        // Only indices 2 and 3 reach this point; every other branch returns.
        activity.setSceneValue(valueText);
    }
}
