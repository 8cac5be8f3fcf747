package app.action;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.picker.ColorPicker;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.launcher.MainActivity;

/**
 * Colour picker for one gradient row. The MainActivity argument is kept as activity2, and the
 * plain Activity goes to the superclass.
 */
public final class PresetPanelTask extends ColorPicker {
    public final MainActivity activity2;
    public final LinearLayout cachedItem;
    public final LinearLayout container;
    public final ViewGroup parent;
    public final View preview2;

    public PresetPanelTask(MainActivity activity, Activity activity2, final LinearLayout item, LinearLayout container, ViewGroup parent, View preview) {
        super(activity2);
        this.activity2 = activity;
        this.cachedItem = item;
        this.container = container;
        this.parent = parent;
        this.preview2 = preview;
    }

    @Override
    public final void onPositiveClick() {
        int chosen = currentColor();
        // With no row given, the chosen colour becomes a new row and labels are renumbered.
        // Otherwise the existing row's tag and swatch are updated together.
        if (cachedItem == null) {
            container.addView(activity2.createGradientRow(parent, chosen));
            activity2.renumberColorLabels(container);
        } else {
            cachedItem.setTag(chosen);
            View block = cachedItem.findViewById(R.id.block);
            block.setBackgroundColor(chosen);
        }
        // The preview is rebuilt from all rows in either case.
        int[] colors = MainActivity.readColors(activity2, container);
        MainActivity.applyPreviewBackground(preview2, colors);
        dismiss();
    }

    @Override
    public final void onNegativeClick() {
        // Cancel only closes the picker, so rows and preview stay as they were.
        dismiss();
    }
}
