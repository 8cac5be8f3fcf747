/*
 * Restarts the activity when the dialog button is pressed. With reboot set it relaunches the same
 * activity class with an isReboot extra, hidden from recents; otherwise it starts MainActivity
 * plainly. Both branches finish the current instance first.
 */
package app.action;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalbevo.timewindow.launcher.MainActivity;

public final class RestartDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean reboot;

    public RestartDialogListener(MainActivity activity, boolean reboot) {
        this.activity = activity;
        this.reboot = reboot;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (reboot) {
            Intent intent = new Intent(activity, activity.getClass());
            intent.putExtra("isReboot", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.finish();
            activity.startActivity(intent);
        } else {
            activity.finish();
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
        }
    }
}
