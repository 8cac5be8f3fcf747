/*
 * Opens the gradient editor for the activity, passing the row container it was built with;
 * ContainerClickListener makes the same call with null in its place.
 */
package app.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalbevo.timewindow.launcher.MainActivity;

public final class ContainerAddListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ViewGroup parent;
    public final LinearLayout container;

    public ContainerAddListener(MainActivity activity, ViewGroup parent, LinearLayout container) {
        this.activity = activity;
        this.parent = parent;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        MainActivity.openGradientEditor(activity, parent, container);
    }
}
