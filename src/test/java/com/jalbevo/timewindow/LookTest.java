/*
 * Drives MainActivity's settings screen under Robolectric and checks that each look setting
 * reaches the float window at once and is kept in TimeWindowApp.prefs. Every test starts from
 * show(), which turns the float window on and launches the activity, so window() has a live text
 * view to inspect. Rows are opened with click, dialog buttons with press and list items with
 * choose, all from AppTest. The tests cover number rows, the font list read from the app's
 * documents folder, the colour and gradient pickers, and the border switches that enable their own
 * rows.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

import util.AppSettings;

/** Job 7: the look of the window. */
public class LookTest extends AppTest {
    /**
     * Launched again for each test by show(); every row id clicked below is looked up in it.
     */
    private MainActivity activity;

    @Before
    public void show() {
        // The window is turned on before launch so the assertions can read window() right after a
        // row changes.
        app.setFloatEnabled(true, true, true);
        activity = launch();
    }

    /** Opens a number row and presses its + button. */
    private AlertDialog plusOne(int rowId) {
        // Returns the dialog so the caller can still use it; the width case instead reaches the
        // picker through latestDialog.
        AlertDialog dialog = click(activity, rowId);
        dialog.findViewById(R.id.tv_add).performClick();
        return dialog;
    }

    @Test
    public void numberRowsApplyAtOnce() {
        plusOne(R.id.item_time_size);
        assertEquals("19", value(activity, R.id.item_time_size));
        // The size is stored in sp, so the view's pixel size is the value times scaledDensity, for
        // example 19 × 2.0 = 38 px on a density-2 screen.
        assertEquals(19 * app.getResources().getDisplayMetrics().scaledDensity, window().textView.getTextSize(), 0.01);
        plusOne(R.id.item_padding_tb);
        assertEquals(6, window().textView.getPaddingTop());
        plusOne(R.id.item_padding_lr);
        assertEquals(11, window().textView.getPaddingLeft());
        plusOne(R.id.item_time_corner);
        // The corner radius is compared as the raw stored value, with no density scaling, unlike
        // the text size.
        assertEquals(21, window().background.getCornerRadius(), 0);
        plusOne(R.id.item_width);
        // the width picker starts at half the screen when the width is automatic
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2 + 1, window().textView.getLayoutParams().width);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE); // automatic
        // Automatic width is WRAP_CONTENT on the text view, and the row shows the auto_fit string
        // instead of a number.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, window().textView.getLayoutParams().width);
        assertEquals(string(R.string.auto_fit), value(activity, R.id.item_width));
        choose(click(activity, R.id.item_time_align), 2);
        // Item 2 of the alignment list gives Gravity.END; only the horizontal bits are compared
        // because the view's gravity also carries vertical bits.
        assertEquals(Gravity.END, window().textView.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("右对齐", value(activity, R.id.item_time_align));

        // Typing in the size dialog's field updates the seek bar, the row and the stored value as
        // the text changes, with no confirm button pressed.
        AlertDialog size = click(activity, R.id.item_time_size);
        EditText field = size.findViewById(R.id.tv_alpha);
        field.setText("");
        field.setText("05"); // a digit typed after the 0 that clearing leaves
        // The leading zero is dropped: "05" becomes 5 for both the seek bar and the row.
        assertEquals(5, ((SeekBar) size.findViewById(R.id.sb)).getProgress());
        assertEquals("5", value(activity, R.id.item_time_size));
        field.setText("500"); // past the maximum of 100
        // Input over 100 is rewritten in the field to 100, and that clamped value is what gets
        // stored under timeTextSize.
        assertEquals("100", field.getText().toString());
        assertEquals(100, TimeWindowApp.prefs.getInt("timeTextSize", 0));
    }

    @Test
    public void strokeTextTakesGravityFromItsLayout() {
        // The attribute set is built by hand so no layout file is needed; StrokeTextView passes
        // its gravity on to the inner strokeView.
        StrokeTextView view = new StrokeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, "center").build());
        assertEquals(Gravity.CENTER, view.strokeView.getGravity());
    }

    @Test
    public void fontRowPreviewsConfirmsAndGoesBack() throws Exception {
        // Opening the font row creates a fonts folder under the app's external documents
        // directory, as the next assertion checks.
        File fonts = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "fonts");
        AlertDialog dialog = click(activity, R.id.item_font_family);
        assertTrue(fonts.isDirectory());
        // An upper-case .TTF name is listed, while the .otf file is left out of the list.
        new File(fonts, "mine.TTF").createNewFile();
        new File(fonts, "skip.otf").createNewFile();
        // The list is read when the dialog is built, so it is closed and reopened to pick up the
        // new files.
        dialog.dismiss();
        dialog = click(activity, R.id.item_font_family);
        CharSequence[] names = shadowOf(dialog).getItems();
        // Five built-in entries come before the font files, so the first file is at index 5.
        assertEquals("mine.TTF", names[5].toString());
        assertFalse(Arrays.asList(names).contains("skip.otf"));
        // Choosing an item previews it on the window at once; the negative button then restores
        // the font in force before, here Typeface.DEFAULT.
        choose(dialog, 2);
        assertEquals(Typeface.MONOSPACE, window().textView.getTypeface());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Typeface.DEFAULT, window().textView.getTypeface());
        dialog = click(activity, R.id.item_font_family);
        choose(dialog, 2);
        // The positive button keeps the choice: the row then shows its name and AppSettings holds
        // MONOSPACE.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("monospace", value(activity, R.id.item_font_family));
        assertEquals("MONOSPACE", AppSettings.getWinFontFamily().typefaceName);
    }

    @Test
    public void colourPickerTakesHexEntry() {
        AlertDialog picker = click(activity, R.id.item_time_text_color);
        // The picker's neutral button opens a second dialog for hex entry, filled with the current
        // colour as #AARRGGBB.
        press(picker, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog hex = latestDialog();
        assertEquals("#FFFFFFFF", ((EditText) shadowOf(hex).getView()).getText().toString());
        ((EditText) shadowOf(hex).getView()).setText("zz");
        // Text that is not hex is rejected with the format_error toast.
        press(hex, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.format_error), toast());
        ((EditText) shadowOf(hex).getView()).setText("80FF0000");
        // Eight hex digits are accepted without a leading #; 80FF0000 is alpha 0x80 on pure red,
        // and the hex dialog closes.
        press(hex, DialogInterface.BUTTON_POSITIVE);
        assertFalse(hex.isShowing());
        // Once the hex value is back in the picker, pressing the picker's positive button stores
        // it and applies it to the text colour.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0x80FF0000, TimeWindowApp.prefs.getInt("timeTextColor", 0));
        assertEquals(0x80FF0000, window().textView.getCurrentTextColor());

        picker = click(activity, R.id.item_time_bg_color);
        ((SeekBar) picker.findViewById(R.id.sb_a)).setProgress(255);
        // Only alpha was raised to 255 through sb_a, yet the stored background is 0xFF000000, so
        // its red, green and blue start at zero.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF000000, TimeWindowApp.prefs.getInt("timeBgColor", 0));
    }

    @Test
    public void gradientEditorNeedsTwoColours() {
        // Item 1 of the colour type row switches the text colour row over to the gradient editor.
        choose(click(activity, R.id.item_color_type), 1);
        assertEquals("渐变", value(activity, R.id.item_color_type));
        AlertDialog editor = click(activity, R.id.item_time_text_color);
        LinearLayout rows = editor.findViewById(R.id.container);
        // The editor starts with two colour rows in container; a long press on a row's block
        // removes that row.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.block).performLongClick();
        assertEquals(1, rows.getChildCount());
        // With fewer than two colours, the positive button shows a toast instead of saving.
        press(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("至少需要设置两种颜色", toast());

        // btn_add opens its picker through the main looper, hence idle(); accepting that picker
        // adds a row.
        editor.findViewById(R.id.btn_add).performClick();
        idle();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE); // the picker, starting from the last colour
        assertEquals(2, rows.getChildCount());
        // Clicking a block reopens the picker for that row; moving sb_v to zero gives black, which
        // is kept in the row's tag as an Integer.
        rows.getChildAt(1).findViewById(R.id.block).performClick();
        idle();
        ((SeekBar) latestDialog().findViewById(R.id.sb_v)).setProgress(0);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF000000, (int) (Integer) rows.getChildAt(1).getTag());
        press(editor, DialogInterface.BUTTON_POSITIVE);
        // The saved list keeps row order, the untouched first colour and then the edited black
        // one, both in AppSettings and on the window's text view.
        assertArrayEquals(new int[]{0xFFFF7FBC, 0xFF000000}, AppSettings.getGradientColors());
        assertArrayEquals(new int[]{0xFFFF7FBC, 0xFF000000}, window().textView.gradientColors);

        editor = click(activity, R.id.item_time_text_color);
        // The neutral button lists gradientPresets; preset 2 fills the editor with five rows, and
        // after saving, the window uses that preset exactly.
        press(editor, DialogInterface.BUTTON_NEUTRAL);
        choose(latestDialog(), 2);
        assertEquals(5, ((LinearLayout) editor.findViewById(R.id.container)).getChildCount());
        press(editor, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(AppSettings.gradientPresets[2], window().textView.gradientColors);
    }

    @Test
    public void bordersSwitchWithTheirWidthAndColourRows() {
        // The border width row starts disabled and is enabled only by the border switch.
        assertFalse(activity.findViewById(R.id.item_time_border_width).isEnabled());
        activity.findViewById(R.id.item_bg_border).performClick();
        assertTrue(TimeWindowApp.prefs.getBoolean("isStorkEnable", false));
        assertTrue(activity.findViewById(R.id.item_time_border_width).isEnabled());
        plusOne(R.id.item_time_border_width);
        // One press of + gives a stored border width of 3.
        assertEquals(3, TimeWindowApp.prefs.getInt("borderWidth", 0));
        assertNotNull(window().background);

        // Text borders have their own switch and rows; a width of 6 after one press becomes the
        // stroke width on strokeView's paint.
        activity.findViewById(R.id.item_border_text).performClick();
        assertTrue(window().textView.enableBorder);
        assertTrue(activity.findViewById(R.id.item_time_border_color_text).isEnabled());
        plusOne(R.id.item_time_border_width_text);
        assertEquals(6, window().textView.strokeView.getPaint().getStrokeWidth(), 0);
        // Turning the text border off clears enableBorder and disables its rows again.
        activity.findViewById(R.id.item_border_text).performClick();
        assertFalse(window().textView.enableBorder);
        assertFalse(activity.findViewById(R.id.item_time_border_width_text).isEnabled());
    }
}
