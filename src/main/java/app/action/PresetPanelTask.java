/*
 * Handles the colour picker's result for the gradient editor: a confirmed colour either becomes a
 * new row or recolours an existing one, after which the preview is repainted from all rows.
 */
package app.action;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.picker.ColorPicker;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.launcher.MainActivity;

/**
 * Colour picker for one gradient row. The MainActivity argument is kept as mainActivity, and the
 * plain Activity goes to the superclass.
 */
public final class PresetPanelTask extends ColorPicker {
    public final MainActivity mainActivity;
    public final LinearLayout cachedItem;
    public final LinearLayout container;
    public final ViewGroup parent;
    public final View gradientPreview;

    public PresetPanelTask(MainActivity activity, Activity host, final LinearLayout item, LinearLayout container, ViewGroup parent, View preview) {
        super(host);
        this.mainActivity = activity;
        this.cachedItem = item;
        this.container = container;
        this.parent = parent;
        this.gradientPreview = preview;
    }

    @Override
    public final void onPositiveClick() {
        int chosen = currentColor();
        // A null row means the picker was opened to add a colour, so a new row is appended and
        // every label renumbered; otherwise only the existing row's tag and block colour change
        // and numbering stays.
        if (cachedItem == null) {
            container.addView(mainActivity.createGradientRow(parent, chosen));
            mainActivity.renumberColorLabels(container);
        } else {
            cachedItem.setTag(chosen);
            View block = cachedItem.findViewById(R.id.block);
            block.setBackgroundColor(chosen);
        }
        // The preview is refreshed in both cases, and the picker closes only after that.
        int[] colors = MainActivity.readColors(mainActivity, container);
        MainActivity.applyPreviewBackground(gradientPreview, colors);
        dismiss();
    }

    @Override
    public final void onNegativeClick() {
        dismiss();
    }
}
