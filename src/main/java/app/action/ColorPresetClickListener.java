/*
 * Opens a list dialog of named gradient presets and, on a pick, rebuilds the editor's colour rows
 * from that preset. It then renumbers their labels and repaints the preview with the same colours.
 * The chosen index selects the display name from AppSettings.presetNames and the colours from
 * AppSettings.gradientPresets, so both arrays must keep the same order and length.
 */
package app.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalbevo.timewindow.launcher.MainActivity;

import util.AppSettings;

public final class ColorPresetClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ViewGroup parent;
    public final LinearLayout container;
    public final View preview;

    public ColorPresetClickListener(MainActivity activity, ViewGroup parent,
                             LinearLayout container, View preview) {
        this.activity = activity;
        this.parent = parent;
        this.container = container;
        this.preview = preview;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setItems(AppSettings.presetNames, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface d, int which) {
                        int[] colors = AppSettings.gradientPresets[which];
                        // Rows are rebuilt before renumbering so the labels count the new rows
                        // rather than the old ones.
                        activity.rebuildGradientRows(parent, colors);
                        activity.renumberColorLabels(container);
                        MainActivity.applyPreviewBackground(preview, colors);
                    }
                }).show();
    }
}
