/*
 * Opens the gradient editor on click with no container, the counterpart of ContainerAddListener,
 * which passes one.
 */
package app.action;

import android.view.View;
import android.view.ViewGroup;

import com.jalbevo.timewindow.launcher.MainActivity;

public final class ContainerClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ViewGroup parent;

    public ContainerClickListener(MainActivity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        MainActivity.openGradientEditor(activity, parent, null);
    }
}
