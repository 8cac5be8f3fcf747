/*
 * Ties a seek bar, a number field and minus and plus buttons together in an alert dialog, and
 * reports each value to a Listener. Typed text goes through ValueTextWatcher, which parses it,
 * moves the seek bar and then calls ProgressListener by hand. Drags go straight to
 * ProgressListener, which rewrites the text and calls Listener.onValueChanged. setValueText
 * unhooks the watcher while writing, so the two paths do not loop. listener, title, button texts
 * and cancelListener are read in show and must be set before it.
 */
package app.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;

/**
 * Dialog that keeps a seek bar and an editable number in sync both ways, limited by the buttons to
 * 0..max. The seek progress equals the value.
 */
public final class NumberPicker {
    public final Context context;
    public final View rootView;
    public final SeekBar sb;
    public final TextView minusButton;
    public final TextView plusButton;
    public final EditText valueEdit;

    public final int max;
    public final int defaultValue;
    public Listener listener;
    public AlertDialog dialog;
    public String title;
    public String positiveText;
    public String negativeText;
    /**
     * When set, it replaces the negative button's click handling, so that button no longer
     * dismisses the dialog by itself.
     */
    public View.OnClickListener cancelListener;
    /**
     * When false, the negative text given to the builder is null and the button is left out.
     */
    public boolean negativeEnabled = true;
    public final ValueTextWatcher textWatcher = new ValueTextWatcher();
    public final ProgressListener seekListener = new ProgressListener();

    public interface Listener {
        void onValueChanged(int value);
        void onConfirm();
    }

    /**
     * Writes the text with the watcher removed, so the write is not parsed again and fed back into
     * the seek bar, then moves the cursor to the end.
     */
    public static void setValueText(NumberPicker picker, String value) {
        EditText et = picker.valueEdit;
        et.removeTextChangedListener(picker.textWatcher);
        et.setText(value);
        et.addTextChangedListener(picker.textWatcher);
        et.setSelection(et.length());
    }

    public NumberPicker(Context context, int max, int def) {
        this.context = context;
        this.max = max;
        this.defaultValue = def;

        this.rootView = LayoutInflater.from(context).inflate(R.layout.view_window_other, null,false);
        this.sb = rootView.findViewById(R.id.sb);
        this.valueEdit = rootView.findViewById(R.id.tv_alpha);
        this.minusButton = rootView.findViewById(R.id.tv_sub);
        this.plusButton = rootView.findViewById(R.id.tv_add);
    }

    public void show(){
        // Max is set before progress so the default is not clamped against the bar's previous max.
        sb.setMax(max);
        sb.setProgress(defaultValue);

        int value = defaultValue;
        // The first text is written before the watcher is added, so it is neither parsed nor
        // reported.
        valueEdit.setText(value+"");
        valueEdit.addTextChangedListener(textWatcher);

        // Stops at max. The new text then runs through the watcher, which moves the seek bar and
        // reports the value.
        plusButton.setOnClickListener(v -> {
            int value1 = Integer.valueOf(valueEdit.getText().toString());
            if(value1 >= max){
                return;
            }
            value1++;
            valueEdit.setText(String.valueOf(value1));
            valueEdit.setSelection(valueEdit.length());
        });

        minusButton.setOnClickListener(v -> {
            int value1 = Integer.valueOf(valueEdit.getText().toString());
            if(value1 <= 0){
                return;
            }
            value1--;
            valueEdit.setText(String.valueOf(value1));
            valueEdit.setSelection(valueEdit.length());
        });

        sb.setOnSeekBarChangeListener(seekListener);

        String negative = negativeEnabled ? (negativeText != null ? negativeText : "取消") : null;
        if (this.positiveText == null) {
            // The fallback is stored in the field, so later calls to show reuse it.
            this.positiveText = TimeWindowApp.instance.getString(R.string.confirm);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .setPositiveButton(this.positiveText, (dialog, which) -> {
                    // Fails on a non-numeric value before confirming
                    Integer.valueOf(valueEdit.getText().toString());
                    listener.onConfirm();
                })
                .setTitle(this.title)
                .setNegativeButton(negative, null)
                .show();
        if(this.cancelListener != null){
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
        }
    }

    private class ValueTextWatcher implements TextWatcher {
        private String lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept so that invalid input can be reverted to what the field held before this edit.
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text;
            // An emptied field becomes "0" with the seek bar at 0.
            if (s.length() <= 0) {
                sb.setProgress(0);
                text = String.valueOf(0);
            } else {
                // Drops one leading zero, e.g. "07" becomes "7", and takes the rest as typed.
                if (s.toString().startsWith("0") && s.length() != 1) {
                    // The recursion repeats until another digit leads or a single zero remains:
                    // "007" becomes "07" and then "7", while "0" alone is kept.
                    onTextChanged(s.toString().substring(1), start, before, count);
                    return;
                }
                // Text that is not an int, such as "abc" or a number past the int range, throws
                // and falls through to restoring lastText.
                try {
                    int value = Integer.valueOf(s.toString());
                    // The seek listener is detached so setProgress does not fire it. It is then
                    // called once by hand with the progress, clamped to 0..max, which rewrites the
                    // text in plain form ("+5" becomes "5") and notifies the listener.
                    sb.setOnSeekBarChangeListener(null);
                    // SeekBar clamps out-of-range progress. With max 100, typing "150" gives 100
                    // and "-5" gives 0, and the rewritten text shows the clamped number.
                    sb.setProgress(value);
                    seekListener.onProgressChanged(sb, sb.getProgress(), false);
                    sb.setOnSeekBarChangeListener(seekListener);
                    return;
                } catch (Exception e) {
                    // Invalid input: restore the previous text
                    text = lastText;
                }
            }
            // Both the empty and the invalid case write through setValueText, so this correction
            // does not re-enter the watcher.
            setValueText(NumberPicker.this, text);
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }

    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs both for drags and for the watcher's manual call. Writing through setValueText
            // keeps the watcher from parsing the text it just produced.
            setValueText(NumberPicker.this, String.valueOf(progress));
            // The listener must be set before show; it is called without a null check.
            listener.onValueChanged(progress);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
    }
}
