/*
 * Runs the settings screen for a floating time overlay. onCreate binds the views, fills them from
 * SettingsStore and App.floatWindow, and attaches listeners to the two switches. onClick opens one
 * dialog per setting (time pattern, alignment, text colour, background colour, refresh period,
 * size) and hands the entry to listener objects that receive this activity. The public static
 * accessors expose this instance's fields and colour setters to such code. setTextColor and
 * setBgColor push a colour to both the live overlay and this screen's swatch, while
 * canDrawOverlays and onActivityResult deal with the overlay permission.
 */
package com.jalbevo.timewindow;

import app.window.support.AlignSelectListener;
import app.window.support.BgColorConfirmListener;
import app.window.support.BgColorResetListener;
import app.window.support.EdgeSwitchListener;
import app.window.support.FloatSwitchListener;
import app.window.support.FloatWindow;
import app.window.support.PatternConfirmListener;
import app.window.support.PatternHelpListener;
import app.window.support.PatternPreviewListener;
import app.window.support.PeriodSelectListener;
import app.window.support.SettingsStore;
import app.window.support.SizeConfirmListener;
import app.window.support.TextColorConfirmListener;
import app.window.support.TextColorResetListener;
import app.window.support.UrlOpener;
import app.window.support.dialog.DialogConfirmListener;
import app.window.support.dialog.SizeSliderDialog;
import app.window.support.dialog.SliderProgressListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Method;

public class MainActivity extends Activity {
    /**
     * onActivityResult compares against this code to know that the overlay permission screen has
     * returned.
     */
    public static int OVERLAY_REQUEST_CODE = 102;
    public TextView patternView, sizeValue, periodValue, alignValue, textColorValue, bgColorValue;
    public View textColorView, bgColorView;
    /**
     * Preset patterns in date-format letters; the last one holds a newline, so the overlay shows
     * date and time on two lines.
     */
    public String[] timeFormats = new String[] {
            "HH:mm", "HH:mm:ss", "ahh:mm:ss", "HH:mm:ss:SSS", "yyyy-MM-dd\nHH:mm:ss"
    };
    /**
     * onCreate indexes this array with SettingsStore.getTimeGravity(), so the stored gravity must
     * lie in 0..2.
     */
    public String[] alignOptions = new String[] {"左对齐", "居中", "右对齐"};
    public Switch floatSwitch, edgeSwitch;

    /**
     * 检查显示悬浮窗权限
     */
    public final boolean canDrawOverlays(Context context) {
        // Picks a check by API level: Settings.canDrawOverlays from M on, a reflective AppOps
        // query from KitKat to before M, and no check below KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allowed = false;
            try {
                allowed = Settings.canDrawOverlays(context);
            } catch (Exception e) {
                // An exception leaves allowed false, so a failed check reads as "not allowed".
                e.printStackTrace();
            }
            return allowed;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Object localObject = context.getSystemService(Context.APP_OPS_SERVICE);
                if (localObject != null) {
                    // getMethod throws instead of returning null when checkOp is absent, so that
                    // case ends in the catch and yields false.
                    Method method = localObject.getClass().getMethod("checkOp", int.class, int.class, String.class);
                    if (method != null) {
                        // 24 = OP_SYSTEM_ALERT_WINDOW
                        Object result = method.invoke(localObject, 24, Binder.getCallingUid(), context.getPackageName());
                        int val = (Integer) result;
                        // Only MODE_ALLOWED counts; ignored, errored or default modes all return
                        // false.
                        return val == AppOpsManager.MODE_ALLOWED;
                    }
                }
            } catch (Exception e) {
                Log.e("ContentValues", "permissions judge: -->" + e.toString());
            }
            return false;
        } else {
            // Below KitKat the permission is assumed granted without any query.
            return true;
        }

    }

    public final void setTextColor(String color) {
        // parseColor throws IllegalArgumentException on an unparseable string, before any view
        // changes, so a bad value leaves both overlay and screen untouched.
        int col = Color.parseColor(color);
        FloatWindow window = App.floatWindow;
        // The overlay text is recoloured only once the overlay's backView exists; the stored value
        // still shows on this screen.
        if (window.backView != null) {
            window.timeView.setTextColor(Color.parseColor(color));
        }
        this.textColorValue.setText(color);
        // Builds a new drawable per call: a rectangle filled with the colour inside a 1px black
        // stroke, so even a white or transparent colour shows an outline.
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(1, Color.BLACK);
        drawable.setColor(col);
        this.textColorView.setBackground(drawable);
    }

    /**
     * Same steps as setTextColor, but applied to the overlay's background view and the background
     * swatch.
     */
    public final void setBgColor(String color) {
        int col = Color.parseColor(color);
        View backView = App.floatWindow.backView;
        if (backView != null) {
            backView.setBackgroundColor(Color.parseColor(color));
        }
        this.bgColorValue.setText(color);
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(1, Color.BLACK);
        drawable.setColor(col);
        this.bgColorView.setBackground(drawable);
    }

    /**
     * Dispatches on the clicked row's id; each case builds and shows its own dialog, and unknown
     * ids do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_time_format: {
                View dialogView = getLayoutInflater().inflate(R.layout.input_format, null, false);
                final EditText input = (EditText) dialogView.findViewById(R.id.edt_format);
                dialogView.findViewById(R.id.btn_preview).setOnClickListener(new PatternPreviewListener(this, input));
                // Prefills the editor with the pattern the overlay currently uses.
                input.setText(App.floatWindow.getTimePattern());
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("设置时间样式")
                        .setPositiveButton("确定", new PatternConfirmListener(this, input))
                        .setNeutralButton("格式说明", null).setNegativeButton("取消", null)
                        .setView(dialogView).show();
                // getButton only works after show(). Replacing the neutral button's click handler
                // here keeps the dialog open when the help button is pressed.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setOnClickListener(new PatternHelpListener(this));
                break;
            }
            case R.id.item_time_align:
                new AlertDialog.Builder(this).setItems(alignOptions, new AlignSelectListener(this)).show();
                break;
            case R.id.item_time_text_color: {
                View colorview = getLayoutInflater().inflate(R.layout.dialog_color_set, null, false);
                final EditText edt = (EditText) colorview.findViewById(R.id.edt);
                // Prefills with the stored colour string, the same value onCreate passes to
                // setTextColor.
                edt.setText(SettingsStore.getTimeColorStr());
                final AlertDialog d = new AlertDialog.Builder(this).setTitle("字体颜色")
                        .setNeutralButton("默认", new TextColorResetListener(this)).setView(colorview)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null).show();
                // The positive handler is replaced after show(), so the dialog no longer closes on
                // its own; the listener gets d and decides when to dismiss it.
                d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TextColorConfirmListener(this, edt, d));
                break;
            }
            case R.id.item_time_bg_color: {
                final View colorview = getLayoutInflater().inflate(R.layout.dialog_color_set, null, false);
                final EditText edt = (EditText) colorview.findViewById(R.id.edt);
                edt.setText(SettingsStore.getBgColorStr());
                final AlertDialog d = new AlertDialog.Builder(this).setNeutralButton("默认", new BgColorResetListener(this))
                        .setTitle("背景颜色").setView(colorview).setPositiveButton("确定", null)
                        .setNegativeButton("取消", null).show();
                // Same pattern as the text colour dialog: the listener gets d so it controls
                // dismissal.
                d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new BgColorConfirmListener(this, edt, d));
                break;
            }
            case R.id.item_time_refresh_period: {
                // Lists the same periodNames that onCreate indexes with getPeriodIndex(), so a
                // picked index maps straight to the displayed label.
                new AlertDialog.Builder(this).setItems(SettingsStore.periodNames, new PeriodSelectListener(this)).show();
                break;
            }
            case R.id.item_time_size: {
                // Slider range 0..100, starting at the stored size.
                SizeSliderDialog d = new SizeSliderDialog(this, 0, 100, SettingsStore.getTimeSize());
                d.title = "时间字体大小";
                d.confirmListener = new SizeConfirmListener(this);
                // set up the slider and show its dialog
                d.seekBar.setMax(d.max - d.min);
                d.seekBar.setProgress(d.value - d.min);
                d.valueText.setText(d.value + d.unit);
                d.seekBar.setOnSeekBarChangeListener(new SliderProgressListener(d));
                String negative;
                // A null negative label makes the builder omit that button; otherwise negativeText
                // or the default label is used.
                if (!d.hideNegative) {
                    negative = d.negativeText;
                    if (negative == null) {
                        negative = "取消";
                    }
                } else {
                    negative = null;
                }
                if (d.positiveText == null) {
                    d.positiveText = "确定";
                }
                // Positive clicks go through DialogConfirmListener wrapping d, while neutral and
                // negative buttons use whatever d carries.
                d.dialog = new AlertDialog.Builder(d.context).setView(d.contentView)
                        .setPositiveButton(d.positiveText, new DialogConfirmListener(d)).setTitle(d.title)
                        .setNeutralButton(d.neutralText, d.neutralListener).setNegativeButton(negative, null).show();
                // Only after show() does the negative button exist; installing a custom handler
                // also stops it from auto-dismissing.
                if (d.negativeClickListener != null) {
                    d.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(d.negativeClickListener);
                }
                break;
            }
            default:
                return;
        }
    }

    /**
     * These static accessors take the activity explicitly and return its fields or forward to its
     * methods unchanged.
     */
    public static Switch getFloatSwitch(MainActivity activity) {
        return activity.floatSwitch;
    }

    public static void applyTextColor(MainActivity activity, String color) {
        activity.setTextColor(color);
    }

    public static boolean checkOverlayPermission(MainActivity activity, Context context) {
        return activity.canDrawOverlays(context);
    }

    public static TextView getSizeValue(MainActivity activity) {
        return activity.sizeValue;
    }

    public static void applyBgColor(MainActivity activity, String color) {
        activity.setBgColor(color);
    }

    public static TextView getPeriodValue(MainActivity activity) {
        return activity.periodValue;
    }

    public static String[] getAlignOptions(MainActivity activity) {
        return activity.alignOptions;
    }

    public static TextView getAlignValue(MainActivity activity) {
        return activity.alignValue;
    }

    public static String[] getTimeFormats(MainActivity activity) {
        return activity.timeFormats;
    }

    public static TextView getPatternView(MainActivity activity) {
        return activity.patternView;
    }

    // 从悬浮窗权限设置页返回后重新检查权限
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the overlay request code and only from M on; below M nothing happens.
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isFloatWindowOpAllowed = Settings.canDrawOverlays(this);
                // Only ever checks the switch, never unchecks it. Because FloatSwitchListener is
                // already attached, a state change here fires that listener.
                if (isFloatWindowOpAllowed) {
                    this.floatSwitch.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setTextColor and setBgColor run, since both write to the
        // value labels and swatches.
        setContentView(R.layout.activity_main);
        this.sizeValue = ((TextView) findViewById(R.id.tv_time_size_val));
        this.textColorValue = ((TextView) findViewById(R.id.tv_time_text_color));
        this.textColorView = findViewById(R.id.view_time_text_color);
        this.setTextColor(SettingsStore.getTimeColorStr());
        this.bgColorValue = ((TextView) findViewById(R.id.tv_time_bg_color));
        this.bgColorView = findViewById(R.id.view_time_bg_color);
        this.setBgColor(SettingsStore.getBgColorStr());
        this.sizeValue.setText(String.valueOf(SettingsStore.getTimeSize()));
        this.floatSwitch = ((Switch) findViewById(R.id.float_switch));
        this.alignValue = ((TextView) findViewById(R.id.tv_align_val));
        // Throws if the stored gravity falls outside the three alignOptions entries.
        this.alignValue.setText(alignOptions[SettingsStore.getTimeGravity()]);
        this.edgeSwitch = (Switch) findViewById(R.id.switch_edge);
        // The edge switch gets its listener but no initial checked state from settings.
        this.edgeSwitch.setOnCheckedChangeListener(new EdgeSwitchListener(this));
        this.periodValue = ((TextView) findViewById(R.id.tv_period_val));
        this.periodValue.setText(SettingsStore.periodNames[SettingsStore.getPeriodIndex()]);
        this.patternView = ((TextView) findViewById(R.id.tv_patten));
        this.patternView.setText(App.floatWindow.getTimePattern());
        // The switch is set from the service state before its listener is attached, so restoring
        // the state does not fire FloatSwitchListener.
        this.floatSwitch.setChecked(App.floatService.isRunning());
        this.floatSwitch.setOnCheckedChangeListener(new FloatSwitchListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Integer resource ids serve as menu item ids; onMenuItemSelected matches on the same ids.
        menu.add(1, R.integer.menu_update, 1, "更新");
        menu.add(1, R.integer.menu_about, 2, "更多");
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Other item ids leave url null, so nothing is opened, yet true is still returned and the
        // selection counts as handled.
        String url = null;
        switch (item.getItemId()) {
            case R.integer.menu_about: {
                url = "https://timewindow.example/statichtml/about.html";
                break;
            }
            case R.integer.menu_update: {
                url = "https://www.pgyer.com/window";
                break;
            }
        }
        if (url != null) {
            UrlOpener.open(this, url);
        }
        return true;
    }
}
