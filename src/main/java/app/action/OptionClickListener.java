/*
 * Hands the clicked view to the activity to cycle its offset step; the cast means it must only be
 * attached to TextViews.
 */
package app.action;

import android.view.View;
import android.widget.TextView;

import com.jalbevo.timewindow.launcher.MainActivity;

public final class OptionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OptionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TextView textView = (TextView) v;
        activity.cycleOffsetStep(textView);
    }
}
