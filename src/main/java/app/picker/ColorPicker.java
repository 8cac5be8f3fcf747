/*
 * Shows an alert dialog with hue, saturation, value and alpha seek bars and a preview view, and
 * leaves it to a subclass to act on the chosen color. The bars hold hue in whole degrees and
 * saturation and value in thousandths. onProgressChanged turns their positions into an ARGB color
 * for the preview, and currentColor does the same on demand. applyColor goes the other way and
 * sets all four bars from a color. The neutral button opens a text dialog whose hex entry is
 * parsed and handed to applyColor. Title and button texts must be set before show, and dismiss
 * needs show to have run first.
 */
package app.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import app.floatwindow.ToastUtil;
import com.jalbevo.timewindow.R;
import util.AppUtils;

public class ColorPicker implements SeekBar.OnSeekBarChangeListener {

    public final SeekBar hueBar;
    public final SeekBar saturationBar;
    public final SeekBar valueBar;
    public final SeekBar alphaBar;
    public final View preview;
    public final Activity activity;
    public final View dialogView;
    /**
     * Null until show builds it.
     */
    public AlertDialog dialog;
    /**
     * Optional. When null the dialog gets no title, and a null button text leaves that button out.
     */
    public String title;
    public String positiveText;
    public String negativeText;

    public ColorPicker(Activity activity){
        this.activity = activity;
        this.dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_color,null,false);
        this.hueBar = dialogView.findViewById(R.id.sb_h);
        this.saturationBar = dialogView.findViewById(R.id.sb_s);
        this.valueBar = dialogView.findViewById(R.id.sb_v);
        this.alphaBar = dialogView.findViewById(R.id.sb_a);
        this.preview = dialogView.findViewById(R.id.view);
    }

    // Subclasses override this to handle the positive button
    public void onPositiveClick(){
        throw null;
    }

    // Subclasses override this to handle the negative button
    public void onNegativeClick(){
        throw null;
    }

    /**
     * Rebuilds the color from its HSV parts so the preview gets the same normalised value the bars
     * describe, then sets each bar. For 0x80FF0000 that gives alpha 128, hue 0, saturation 1000
     * and value 1000. Once show has attached the listeners, each setProgress also fires
     * onProgressChanged, which repaints the preview from the bars, so the final preview is the
     * bar-quantised color.
     */
    public final void applyColor(int color){
        int alpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color,hsv);
        color = Color.HSVToColor(alpha,hsv);
        preview.setBackgroundColor(color);
        alphaBar.setProgress(alpha);
        // The casts truncate: a hue of 210.7 degrees lands on 210, and a saturation of 0.4567
        // lands on 456.
        int hue = (int)hsv[0];
        hueBar.setProgress(hue);
        int sat = (int)(hsv[1] * 1000F);
        saturationBar.setProgress(sat);
        int val = (int)(hsv[2] * 1000F);
        valueBar.setProgress(val);
    }

    /**
     * Handles the neutral button by formatting the preview's color as an #AARRGGBB string and
     * offering it for editing.
     */
    public final class HexButtonListener implements View.OnClickListener {
        private final ColorPicker colorPicker;
        public HexButtonListener(ColorPicker colorPicker){
            this.colorPicker = colorPicker;
        }

        @Override
        public void onClick(View v) {
            Drawable currentColor = colorPicker.preview.getBackground();
            // Assumes the preview's background is a ColorDrawable, as setBackgroundColor produces;
            // any other background makes the cast throw.
            int color = ((ColorDrawable)currentColor).getColor();
            String alpha,red,green,blue;
            alpha = Integer.toHexString(Color.alpha(color));
            red = Integer.toHexString(Color.red(color));
            green = Integer.toHexString(Color.green(color));
            blue = Integer.toHexString(Color.blue(color));
            // Pads single hex digits so each channel is two characters. An alpha of 8 becomes
            // "08", which keeps the result at nine characters including the #.
            alpha = alpha.length() == 1 ? "0" + alpha : alpha;
            red = red.length() == 1 ? "0" + red : red;
            green = green.length() == 1 ? "0" + green : green;
            blue = blue.length() == 1 ? "0" + blue : blue;
            AppUtils.showInputDialog(activity,activity.getString(R.string.input_16),
                    activity.getString(R.string.input_format),
                    ("#" + alpha + red + green + blue).toUpperCase(),
                    new HexInputCallback(this),
                    null);
        }

        public final class HexInputCallback extends AppUtils.ConfigCallback {
            private final HexButtonListener buttonListener;

            public HexInputCallback(HexButtonListener buttonListener) {
                this.buttonListener = buttonListener;
            }

            @Override
            public void onConfirm(AlertDialog dialog, String text) {
                try{
                    // Input is taken with or without a leading #. Color.parseColor accepts forms
                    // such as #RRGGBB and #AARRGGBB and throws on anything else. A throw lands in
                    // the catch, which shows a format-error toast and leaves the input dialog open
                    // for correction.
                    text = text.trim();
                    if(!text.startsWith("#")){
                        text = "#" + text;
                    }
                    int color = Color.parseColor(text);
                    buttonListener.colorPicker.applyColor(color);
                    dialog.dismiss();
                }catch (Exception e){
                    ToastUtil.showFormattedToast(buttonListener.colorPicker.activity.getString(R.string.format_error));
                }
            }
        }
    }


    /**
     * Listeners are attached first so later bar changes repaint the preview. Buttons are built
     * with null handlers and then given click listeners through getButton, which only works after
     * builder.show. A listener set that way replaces the dialog's automatic dismiss, so the picker
     * stays open until the subclass calls dismiss.
     */
    public final void show(){
        hueBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
        valueBar.setOnSeekBarChangeListener(this);
        alphaBar.setOnSeekBarChangeListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if(this.title != null){
            builder.setTitle(this.title);
        }
        if(this.positiveText != null){
            builder.setPositiveButton(this.positiveText, null);
        }
        if(this.negativeText != null){
            builder.setNegativeButton(this.negativeText,null);
        }
        // Always added, because the hex entry can only be reached through this button.
        builder.setNeutralButton("手动输入",null);
        builder.setView(dialogView);
        dialog = builder.show();
        if(this.positiveText != null){
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> this.onPositiveClick());
        }
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new HexButtonListener(this));
        if(this.negativeText != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> this.onNegativeClick());
        }
    }

    /**
     * Reads the bars rather than the preview, so it returns the bars' quantised HSV even just
     * after applyColor.
     */
    public final int currentColor(){
        int alpha = alphaBar.getProgress();
        int hue = hueBar.getProgress();
        float sat = saturationBar.getProgress() / 1000F;
        float val = valueBar.getProgress() / 1000F;
        return Color.HSVToColor(alpha,new float[]{hue,sat,val});
    }

    /**
     * Throws if show has not run, because dialog is still null.
     */
    public final void dismiss(){
        dialog.dismiss();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int viewId = seekBar.getId();
        int color;
        switch (viewId){
            case R.id.sb_h:
                color = Color.HSVToColor(alphaBar.getProgress(), new float[]{progress, saturationBar.getProgress() / 1000F, valueBar.getProgress() / 1000F});
                break;
            case R.id.sb_s:
                color = Color.HSVToColor(alphaBar.getProgress(), new float[]{hueBar.getProgress(), progress / 1000F, valueBar.getProgress() / 1000F});
                break;
            case R.id.sb_v:
                color = Color.HSVToColor(alphaBar.getProgress(), new float[]{hueBar.getProgress(), saturationBar.getProgress() / 1000F, progress / 1000F});
                break;
            case R.id.sb_a:
                color = Color.HSVToColor(progress, new float[]{hueBar.getProgress(), saturationBar.getProgress() / 1000F, valueBar.getProgress() / 1000F});
                break;
            default:
                return;
        }
        preview.setBackgroundColor(color);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
