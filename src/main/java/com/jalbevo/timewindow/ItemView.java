/*
 * Builds one settings row from XML attributes: title and subtitle stacked on the left, and on the
 * right a trailing widget picked by val_type. Type 0 is a grey value text, 1 a switch with an
 * ItemViewToggleListener set on the row, 2 a 20dp colour swatch over an alpha background and 3 a
 * small icon; any other value adds none. Only the chosen widget is created, and the other widget
 * fields stay null, so setValue, setChecked, setCheckListener, setColorDrawable and setIcon each
 * work only on a row of the matching type. setCheckListener wires the switch to code that saves
 * and applies a setting, chosen by the row's view id.
 */
package com.jalbevo.timewindow;

import app.action.RestartDialogListener;
import app.floatwindow.FloatWindow;
import app.floatwindow.ItemViewToggleListener;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalbevo.timewindow.launcher.MainActivity;

public class ItemView extends LinearLayout
{
    /**
     * The position in this array sets the indexes read below: 0 subtitle, 1 title, 2 val_type.
     */
    public static final int[] itemAttrs = {R.attr.subtitle, R.attr.title, R.attr.val_type};
    public Switch toggleSwitch;
    /**
     * Stored, but the switch handler only casts it to MainActivity and never calls
     * onCheckStateChange.
     */
    public OnItemCheckListener checkListener;
    public TextView valueTv;
    public ImageView iconIv;
    public TextView titleTv;
    public TextView subtitleView;
    public View colorView;
    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, itemAttrs);
//      获取顶层属性
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Resolves the theme's selectableItemBackground to a resource id and loads that drawable,
        // giving the row the theme's standard touch feedback.
        theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        TypedArray backgroundArray = theme.obtainStyledAttributes(outValue.resourceId, new int[]{android.R.attr.selectableItemBackground});
        Drawable background = backgroundArray.getDrawable(0);
        setBackground(background);

        LinearLayout labelLayout = new LinearLayout(context);
        labelLayout.setOrientation(LinearLayout.VERTICAL);
        labelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleTv = new TextView(context);
        titleTv.setTextSize(16);
        titleTv.setTextColor(Color.BLACK);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.GRAY);
        subtitleView.setTextSize(14);
        titleTv.setText(typedArray.getString(1));
        // An absent val_type reads as 0, the value-text layout.
        int type = typedArray.getInt(2, 0);
        String subtitle = typedArray.getString(0);
        subtitleView.setText(subtitle);
        labelLayout.addView(titleTv);
        labelLayout.addView(subtitleView);
        addView(labelLayout);

        // Width 0 with weight 1 makes the trailing widget fill the space left after the labels;
        // each widget then moves to the right edge through END gravity.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        switch (type) {
            case 3:
                FrameLayout frameLayout = new FrameLayout(context);
                addView(frameLayout, layoutParams);
                iconIv = new ImageView(context);
                iconIv.setAdjustViewBounds(true);
                // A second getDrawable call gives the icon its own selectable background instead
                // of reusing the row's drawable object.
                iconIv.setBackground(backgroundArray.getDrawable(0));
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(dpToPx(40f), dpToPx(40f));
                frameLayoutParams.gravity = Gravity.END;
                // A 40dp box with 10dp padding on every side leaves 20dp for the image.
                iconIv.setPadding(dpToPx(10f),dpToPx(10f),dpToPx(10f),dpToPx(10f));
                frameLayout.addView(iconIv, frameLayoutParams);
                break;
            case 2:
                FrameLayout swatchFrame = new FrameLayout(context);
                View alphaBg = new View(context);
                alphaBg.setBackgroundResource(R.drawable.alpha_bg);
                FrameLayout.LayoutParams swatchParams = new FrameLayout.LayoutParams(dpToPx(20f), dpToPx(20f));
                swatchParams.gravity = Gravity.END;
                colorView = new View(context);
                // alphaBg is added first so the colour swatch is drawn on top of it. Both use the
                // same 20dp params.
                swatchFrame.addView(alphaBg,swatchParams);
                swatchFrame.addView(colorView,swatchParams);
                addView(swatchFrame,layoutParams);
                break;
            case 1:
                toggleSwitch = new Switch(context);
                addView(toggleSwitch, layoutParams);
                setOnClickListener(new ItemViewToggleListener(this));
                break;
            case 0:
                valueTv = new TextView(context);
                valueTv.setTextColor(Color.GRAY);
                valueTv.setGravity(Gravity.END);
                valueTv.setLayoutParams(layoutParams);
                addView(valueTv);
                break;
        }
        // Recycled only after the switch statement, because case 3 still reads backgroundArray.
        typedArray.recycle();
        backgroundArray.recycle();
    }

    public int dpToPx(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel; e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public ImageView getIconIv() {
        return iconIv;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * Needs a val_type 1 row, since toggleSwitch is null otherwise; each call replaces the
     * switch's earlier listener.
     */
    public void setCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Cast on every change, whatever the id, so the listener passed in has to be a
                // MainActivity.
                MainActivity activity = (MainActivity) checkListener;
                // The branch is chosen by this row's own view id; a row with none of these ids
                // saves and changes nothing.
                if (getId() == R.id.item_mode_value) {
                    TimeWindowApp.prefs.putBoolean("countdown", checked);
                    // After the mode is saved, the timer state is reloaded from preferences and
                    // the float window is reconfigured in the new mode.
                    TimeWindowApp.restoreTimeState(checked);
                    activity.toggleCountdownViews(checked);
                } else if (getId() == R.id.item_edge) {
                    TimeWindowApp.prefs.putBoolean("floatEdge", checked);
                    TimeWindowApp.instance.floatWindow.setEdgeSnap(checked);
                } else if (getId() == R.id.item_pin) {
                    TimeWindowApp.prefs.putBoolean("lockMode", checked);
                    TimeWindowApp.instance.floatWindow.setLock(checked);
                } else if (getId() == R.id.item_border_text) {
                    FloatWindow floatWindow = TimeWindowApp.instance.floatWindow;
                    // Applies the stored width and colour, which default to 5 and white.
                    floatWindow.setTextBorder(checked, TimeWindowApp.prefs.getInt("textBorderWidth", 5), TimeWindowApp.prefs.getInt("textBorderColor", Color.WHITE));
                    TimeWindowApp.prefs.putBoolean("isTextBorderEnable", checked);
                    View widthItem = activity.findViewById(R.id.item_time_border_width_text);
                    View colorItem = activity.findViewById(R.id.item_time_border_color_text);
                    // The width and colour rows are passed the new state through setEnabledDimmed,
                    // so they follow the switch.
                    MainActivity.setEnabledDimmed(widthItem, checked);
                    MainActivity.setEnabledDimmed(colorItem, checked);
                } else if (getId() == R.id.item_bg_border) {
                    FloatWindow floatWindow = TimeWindowApp.instance.floatWindow;
                    // Same pattern for the background border, with stored width 2 and white as
                    // defaults.
                    floatWindow.setBackgroundStyle(checked, TimeWindowApp.prefs.getInt("borderWidth", 2), TimeWindowApp.prefs.getInt("timeBorderColor", Color.WHITE));
                    TimeWindowApp.prefs.putBoolean("isStorkEnable", checked);
                    View widthItem = activity.findViewById(R.id.item_time_border_width);
                    View colorItem = activity.findViewById(R.id.item_time_border_color);
                    MainActivity.setEnabledDimmed(widthItem, checked);
                    MainActivity.setEnabledDimmed(colorItem, checked);
                } else if (getId() == R.id.switch_tile) {
                    PackageManager packageManager = TimeWindowApp.instance.getPackageManager();
                    TimeWindowApp.prefs.putBoolean("enableTile", checked);
                    // The QS tile service component is enabled or disabled with the switch;
                    // DONT_KILL_APP keeps the app's process running during the change.
                    ComponentName componentName = new ComponentName(TimeWindowApp.instance.getPackageName(), QS.class.getCanonicalName());
                    if (checked) {
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                } else if (getId() == R.id.switch_hide_recent) {
                    TimeWindowApp.prefs.putBoolean("isHideRecent", checked);
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later the first app task is changed at once; older
                        // versions show a restart dialog instead, and the preference is saved
                        // before either path.
                        activityManager.getAppTasks().get(0).setExcludeFromRecents(checked);
                    } else {
                        new AlertDialog.Builder(activity).setMessage(R.string.reboot_hint)
                                .setPositiveButton(R.string.confirm, new RestartDialogListener(activity, checked))
                                .setNegativeButton(R.string.back, null).show();
                    }
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        // CompoundButton calls its change listener on programmatic changes too, so after
        // setCheckListener this also saves and applies the setting when the state differs.
        toggleSwitch.setChecked(checked);
    }

    public void setValue(CharSequence value) {
        // Only for val_type 0 rows; valueTv is null otherwise.
        valueTv.setText(value);
    }

    public void setIcon(int iconId) {
        // Only for val_type 3 rows.
        iconIv.setImageResource(iconId);
    }


    public void setColorDrawable(Drawable drawable) {
        // Only for val_type 2 rows; the drawable is drawn over the alpha background view.
        colorView.setBackground(drawable);
    }

    public void setSubtitle(String text) {
        subtitleView.setText(text);
    }

    /**
     * onCheckStateChange is the named form of the handler that setCheckListener holds inline and
     * runs; setCheckListener casts whatever is passed in to MainActivity.
     */
    public interface OnItemCheckListener {
        void onCheckStateChange(int viewId, boolean isChecked);
    }
}
