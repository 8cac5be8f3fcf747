/*
 * Deletes a colour row on long press, then renumbers the remaining labels and repaints the preview
 * from the colours left, finding the container and preview by id inside parent.
 */
package app.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.launcher.MainActivity;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final ViewGroup parent;
    public final LinearLayout item;

    public ItemLongClickListener(MainActivity activity, ViewGroup parent, LinearLayout item) {
        this.activity = activity;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        LinearLayout container = this.parent.findViewById(R.id.container);
        container.removeView(item);
        activity.renumberColorLabels(container);
        int[] colors = MainActivity.readColors(activity, container);
        View preview = this.parent.findViewById(R.id.preview);
        MainActivity.applyPreviewBackground(preview, colors);
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }
}
