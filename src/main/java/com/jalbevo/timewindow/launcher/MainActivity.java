/*
 * Settings screen for the floating time window. onCreate reads each stored value from
 * TimeWindowApp.prefs into its ItemView row. Clicks in onClick open dialogs or pickers that write
 * the pref and push the change to TimeWindowApp.instance.floatWindow, touching its views mostly
 * only when floatView is non-null. The apply* helpers take a commit flag, so the same code paints
 * row previews at startup (false) and also updates the live window on edits (true). Toggle rows
 * report through onCheckStateChange and the main switch through onCheckedChanged. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, keeps the hint line and the switch in
 * step with the window.
 */
package com.jalbevo.timewindow.launcher;

import app.action.ColorPresetClickListener;
import app.action.ContainerAddListener;
import app.action.ContainerClickListener;
import app.action.GradientConfirmListener;
import app.action.ItemLongClickListener;
import app.action.LinkDialogListener;
import app.action.OptionClickListener;
import app.action.PresetPanelTask;
import app.action.RecentsUtil;
import app.action.ScheduleOptionListener;
import app.action.TimeSyncThread;
import app.floatwindow.FloatWindow;
import app.floatwindow.StringTriple;
import app.floatwindow.ToastUtil;
import app.picker.ColorPicker;
import app.picker.NumberPicker;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbevo.timewindow.ItemView;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.StrokeTextView;
import com.jalbevo.timewindow.TimeWindowApp;

import util.AppSettings;
import util.AppUtils;
import util.TtfFileFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener, ItemView.OnItemCheckListener{
    /**
     * 时间格式快捷选
     */
    public static final String[] timePatterns = new String[]{
            "HH:mm",//[0]
            "HH:mm:ss",//[1]
            "HH:mm:ss {1}%",//[2]
            "ahh:mm:ss",//[3]
            "HH:mm:ss.SSS",//[4]
            "yyyy-MM-dd HH:mm:ss",//[5]
            "yyyy年MM月dd日\nHH点mm分ss秒SSS毫秒",//[6]
            "今年还剩[({6}-D),0]天",//[7]
            "农历：{3}{4}{5}\n天干：{7}\n地支：{8}\n生肖：{9}",//[8]
            "已用电量：[100-{1},0]%",//[9]
            "今年过了[(D-1)*24+H+((m*60+s+SSS/1000)/3600),3]个小时",//[10]
            "距下个小时还有[3600-(m*60+s+SSS/1000),2]秒",//[11]
            "今天进度：[((H*60+m+s/60+SSS/1000/60)/1440*100),2]%",//[12]
            "今年进度：[((D-1)×24+H+((m×60+s+SSS÷1000)÷3600))÷({6}×24)*100,4]%",//[13]
            "今天还剩[24-(H+m/60+s/3600+SSS/3600000),2]个小时",//[14]
            "今年还剩[{6}*24-((D-1)*24+H+((m*60+s+SSS/1000)/3600)),3]个小时",//[15]
            "循环倒计时5秒：\n[5-{2}/1000%5,1]",//[16]
            "时间戳：{2}",//[17]
    };
    /**
     * 倒计时模式格式快捷选
     */
    public static final String[] countdownPatterns = new String[]{
            "剩余{d}天{ph}时{pm}分{ps}秒",
            "剩余{th}小时{pm}分{ps}秒",
            "剩余{tm}分{ps}秒{pms}毫秒",
            "倒计时\n{th}:{pm}:{ps}",
            "剩余{ts}.{pms}秒",
            "剩余{tms}毫秒",
            "循环倒计时：[{tms}/1000%5,1]秒",
            "正计时示例一：\n[{10}-{ts},0]秒",
            "正计时示例二：\n[({10}-{ts})/60,0]:[({10}-{ts})%60,0]",
            "正计时示例三：\n[{10}/3600-{th},0]:[({10}/60-{ts}/60)%60,0]:[({10}-{ts})%60,0]",
    };
    /**
     * The listener is attached only after onCreate has set the stored state. The broadcast
     * receiver detaches it while mirroring the window state. Either way, programmatic changes do
     * not reach onCheckedChanged and so do not call setFloatEnabled a second time.
     */
    public Switch floatSwitch;
    public ItemView timeSizeItem;
    public ItemView cornerItem;
    public ItemView syncItem;
    public ItemView donateItem;
    public ItemView borderWidthItem, textBorderWidthItem;
    public ItemView alignItem;
    public ItemView refreshPeriodItem;
    public ItemView autoHideItem;
    /**
     * Loaded from R.array.scene at the start of onCreate. Index 0 is used for the seconds
     * countdown scene and index 1 for the custom time scene, as describeCountdownScene and
     * describeCustomScene read them. Any other scene type is shown by its plain name at that
     * index.
     */
    public String[] sceneNames;
    public ItemView patternItem, widthItem, paddingTbItem, paddingLrItem;
    public ItemView hintItem, fontItem;
    /**
     * Null until onCreate registers it, and set back to null in onDestroy after unregistering.
     */
    public BroadcastReceiver showReceiver;
    /**
     * Positions match the textTimeAlign pref, so the stored int is used directly as an index here
     * and in the alignment dialog.
     */
    public final String[] alignNames = new String[]{"左对齐", "居中", "右对齐"};

    /**
     * The font picked in the font dialog. It is previewed on the window at once and written to the
     * winFontFamily pref only when the dialog is confirmed.
     */
    public StringTriple currentFont = null;

    /**
     * 像素偏移步进选项卡
     */
    public final int[] pixelSteps = new int[]{1, 2, 5, 10, 20, 50};

    /**
     * 记录像素偏移步进的单例点击监听器
     */
    public final OffsetClickListener offsetListener = new OffsetClickListener();

    /**
     * 处理关于弹窗中各项点击事件
     */
    public final View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The update entry opens a list from R.array.update_urls handled by
            // LinkDialogListener. The about entry opens a fixed web page through AppUtils.openUrl,
            // and the donate entry reuses showDonateDialog. showAboutDialog attaches this one
            // listener to all three views.
            if (view.getId() == R.id.tv_update) {//检查更新
                new AlertDialog.Builder(MainActivity.this).setItems(R.array.update_urls, new LinkDialogListener()).show();
            } else if (view.getId() == R.id.tv_about) {//关于
                AppUtils.openUrl(TimeWindowApp.instance, "https://app-home.example/");
            } else if (view.getId() == R.id.tv_donate) {//捐赠
                showDonateDialog();
            }
        }
    };

    /**
     * 读取渐变编辑器中各行保存的颜色
     */
    public static int[] readColors(MainActivity activity, ViewGroup root) {
        // Each row of the editor keeps its color as an Integer tag set by createGradientRow, so
        // the array follows row order from top to bottom. Every child of container must carry such
        // a tag for the unboxing cast to succeed.
        ViewGroup container = root.findViewById(R.id.container);
        int childCount = container.getChildCount();
        int[] colors = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            colors[i] = (Integer) container.getChildAt(i).getTag();
        }
        return colors;
    }

    /**
     * Order matters in onCreate. The recents check may finish and relaunch before any layout is
     * built. sceneNames and setContentView must come before the findViewById and setSceneValue
     * calls. Each row's check listener is attached after its stored state is applied.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a launch that was not itself the relaunch below, which is recognised by the
        // isReboot extra. Without that check, the pre-5.0 path would finish and restart again on
        // every launch.
        if (TimeWindowApp.prefs.getBoolean("isHideRecent", false) && !getIntent().getBooleanExtra("isReboot", false)) {//处理是否在最近任务界面隐藏，若隐藏且未重启过
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Before API 21 the activity relaunches itself with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            // and returns at once, so the finishing instance sets nothing up. From API 21 the
            // first entry of getAppTasks is excluded in place through RecentsUtil.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//5.0以下通过重启Activity排除最近任务
                Intent intent = new Intent(this, getClass()).putExtra("isReboot", true).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                finish();//销毁后，再启动该Activity
                startActivity(intent);
                return;
            } else RecentsUtil.excludeFromRecents(activityManager.getAppTasks().get(0));
        }
        // The launch counter is kept under sc. The stored value stops growing once the new count
        // would reach 999999, so it stays bounded. Starting from 0, the donate prompt below
        // appears only on the third launch, when sc becomes 3.
        int sc = TimeWindowApp.prefs.getInt("sc", 0) + 1;
        if (sc < 999999) TimeWindowApp.prefs.putInt("sc", sc);
        if (sc == 3) {//打开软件的次数，触发捐赠提示
            new AlertDialog.Builder(this).setTitle(R.string.donate_title).setMessage(R.string.donate_hint)
                    .setPositiveButton(R.string.alipay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openAlipay(MainActivity.this);
                        }
                    })
                    .setNeutralButton(R.string.back, null)
                    .setNegativeButton(R.string.more_way, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openUrl(TimeWindowApp.instance, "https://app-home.example/");
                        }
                    }).show();
        }
        // This must be loaded before setSceneValue further down indexes into it.
        sceneNames = getResources().getStringArray(R.array.scene);
        setContentView(R.layout.activity_main);
        timeSizeItem = findViewById(R.id.item_time_size);
        autoHideItem = findViewById(R.id.auto_hide);
        // The show_type value (0, 1 or 2) indexes R.array.show_type_arr, the same array the
        // auto_hide dialog in onClick offers.
        autoHideItem.setValue(getResources().getStringArray(R.array.show_type_arr)[TimeWindowApp.prefs.getInt("show_type", 0)]);
        paddingTbItem = findViewById(R.id.item_padding_tb);
        paddingTbItem.setValue(String.valueOf(TimeWindowApp.prefs.getInt("timeTextPaddingTb", 5)));
        paddingLrItem = findViewById(R.id.item_padding_lr);
        paddingLrItem.setValue(String.valueOf(TimeWindowApp.prefs.getInt("timeTextPaddingLr", 10)));
        ((ItemView) findViewById(R.id.one_key_preset)).getTitleTv().setTextColor(0xFFFF7F24);
        final View colorType = findViewById(R.id.item_color_type);
        // Paints only the row preview. refreshColorType passes commit false down, so the float
        // window is not touched at startup.
        refreshColorType(TimeWindowApp.prefs.getInt("textColorType", 0));
        colorType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//文字颜色类型选择
                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.color_type)
                        .setSingleChoiceItems(new String[]{"纯色", "渐变"}, TimeWindowApp.prefs.getInt("textColorType", 0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//值：0/1
                                // which 0 takes the single stored timeTextColor, and 1 takes the
                                // stored gradient from AppSettings. The window text changes only
                                // while floatView exists, but the type is stored and the row
                                // repainted in both cases.
                                FloatWindow f = TimeWindowApp.instance.floatWindow;
                                if (which == 0) {//纯色
                                    int[] colors = {TimeWindowApp.prefs.getInt("timeTextColor", Color.WHITE)};
                                    if (f.floatView != null) {
                                        f.textView.setTextViewStyles(colors);
                                    }
                                } else if (which == 1) {//渐变
                                    int[] colors = AppSettings.getGradientColors();
                                    if (f.floatView != null) {
                                        f.textView.setTextViewStyles(colors);
                                    }
                                }
                                TimeWindowApp.prefs.putInt("textColorType", which);
                                refreshColorType(which);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // The countdown toggle chooses between the countdown group and the time pattern row
        // through toggleCountdownViews, and both are set from the same countdown pref.
        final ItemView countdown = findViewById(R.id.item_mode_value);
        countdown.setChecked(TimeWindowApp.prefs.getBoolean("countdown", false));
        toggleCountdownViews(TimeWindowApp.prefs.getBoolean("countdown", false));
        countdown.setCheckListener(this);
        hintItem = findViewById(R.id.item_countdown_hint);
        hintItem.setValue(AppSettings.getCountdownHint());
        ItemView hideItem = findViewById(R.id.switch_hide_recent);
        hideItem.setChecked(TimeWindowApp.prefs.getBoolean("isHideRecent", false));
        hideItem.setCheckListener(this);
        ItemView tileItem = findViewById(R.id.switch_tile);
        // Quick settings tiles exist from API 24, so below N the row is hidden and gets no
        // listener. The tile pref defaults to enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tileItem.setChecked(TimeWindowApp.prefs.getBoolean("enableTile", true));
            tileItem.setCheckListener(this);
        } else tileItem.setVisibility(View.GONE);
        widthItem = findViewById(R.id.item_width);
        // WRAP_CONTENT is kept as the sentinel for auto-fit width. updateWidthValue turns it into
        // the auto-fit label instead of a number.
        updateWidthValue(TimeWindowApp.prefs.getInt("winWidth", ViewGroup.LayoutParams.WRAP_CONTENT));
        fontItem = findViewById(R.id.item_font_family);
        fontItem.setValue(AppSettings.getWinFontFamily().name);
        borderWidthItem = findViewById(R.id.item_time_border_width);
        // commit is false here, so at startup these calls only paint swatches and width labels on
        // the rows.
        applyBgColor(TimeWindowApp.prefs.getInt("timeBgColor", 0x88000000), false);//背景颜色
        textBorderWidthItem = findViewById(R.id.item_time_border_width_text);
        applyBorder(false, TimeWindowApp.prefs.getInt("borderWidth", 2), TimeWindowApp.prefs.getInt("timeBorderColor", Color.WHITE));//边框颜色尺寸
        // Type 0 shows the seconds countdown with its set value; for example, 300 gives the scene
        // name, a line break and 300秒. Type 1 shows the custom scene with the stored date string.
        // Any other type shows its plain name from sceneNames.
        int sceneType = TimeWindowApp.instance.getSceneType();
        setSceneValue(
                sceneType == 0 ?
                        describeCountdownScene(TimeWindowApp.instance.getSceneTypeSetSecond())
                        : sceneType == 1 ? describeCustomScene(TimeWindowApp.prefs.getString("KEY_SCENE_TYPE_SET_TIME", null))//自定义时间场景描述设置
                        : sceneNames[sceneType]
        );
        final String countdownPattern = TimeWindowApp.prefs.getString("countdownPattern", countdownPatterns[0]);
        ((ItemView) findViewById(R.id.item_countdown_format)).setValue(countdownPattern);
        // The border width and border color rows are enabled and drawn at full alpha only while
        // the background border toggle is on. onCheckStateChange repeats this on every toggle.
        ItemView borderSwitch = findViewById(R.id.item_bg_border);
        borderSwitch.setChecked(TimeWindowApp.prefs.getBoolean("isStorkEnable", false));
        boolean enable = borderSwitch.toggleSwitch.isChecked();
        View width = findViewById(R.id.item_time_border_width), color = findViewById(R.id.item_time_border_color);
        setEnabledDimmed(width, enable);
        setEnabledDimmed(color, enable);
        borderSwitch.setCheckListener(this);
        // The same pattern for the text outline, defaulting to width 5 and white.
        applyTextBorder(false, TimeWindowApp.prefs.getInt("textBorderWidth", 5), TimeWindowApp.prefs.getInt("textBorderColor", Color.WHITE));//文字边框颜色尺寸
        ItemView textBorderSwitch = findViewById(R.id.item_border_text);
        textBorderSwitch.setChecked(TimeWindowApp.prefs.getBoolean("isTextBorderEnable", false));
        enable = textBorderSwitch.toggleSwitch.isChecked();
        width = findViewById(R.id.item_time_border_width_text);
        color = findViewById(R.id.item_time_border_color_text);
        setEnabledDimmed(width, enable);
        setEnabledDimmed(color, enable);
        textBorderSwitch.setCheckListener(this);
        ItemView pinMode = findViewById(R.id.item_pin);
        pinMode.setChecked(TimeWindowApp.prefs.getBoolean("lockMode", false));
        pinMode.setCheckListener(this);
        cornerItem = findViewById(R.id.item_time_corner);
        cornerItem.setValue(String.valueOf(TimeWindowApp.prefs.getInt("cornerVal", 20)));
        timeSizeItem.setValue(String.valueOf(TimeWindowApp.prefs.getInt("timeTextSize", 18)));
        floatSwitch = findViewById(R.id.float_switch);
        alignItem = findViewById(R.id.item_time_align);
        int align = TimeWindowApp.prefs.getInt("textTimeAlign", 0);
        alignItem.setValue(alignNames[align]);
        ItemView edgeView = findViewById(R.id.item_edge);
        edgeView.setChecked(TimeWindowApp.prefs.getBoolean("floatEdge", false));
        edgeView.setCheckListener(this);
        syncItem = findViewById(R.id.item_time_sync);
        syncItem.setIcon(R.drawable.refresh);
        // Manual refresh with the stored source. It passes true where the startup sync further
        // down passes false.
        syncItem.getIconIv().setOnClickListener(new View.OnClickListener() {//手动刷新同步时间
            @Override
            public void onClick(View v) {
                ToastUtil.showToast("刷新中...", Toast.LENGTH_SHORT);
                int source = TimeWindowApp.prefs.getInt("time_source", 0);
                new TimeSyncThread(MainActivity.this, true, source).start();
            }
        });
        refreshPeriodItem = findViewById(R.id.item_time_refresh_period);
        // timePeriod indexes AppSettings.precisionLabels and defaults to entry 4. The refresh
        // period dialog stores the chosen list position the same way.
        refreshPeriodItem.setValue(AppSettings.precisionLabels[TimeWindowApp.prefs.getInt("timePeriod", 4)]);
        patternItem = findViewById(R.id.time_container);
        patternItem.setValue(TimeWindowApp.prefs.getString("pattern", "HH:mm:ss"));
        // The switch has no listener yet when its stored state is set, so this restore cannot call
        // setFloatEnabled.
        floatSwitch.setChecked(TimeWindowApp.prefs.getBoolean("floatSwitch", false));
        floatSwitch.setOnCheckedChangeListener(this);
        int source = TimeWindowApp.prefs.getInt("time_source", 0);
        // This needs syncItem, assigned above, because it changes that row's icon and subtitle.
        refreshSyncStatus(source);
        donateItem = findViewById(R.id.donate);

        // Sweeps the donate subtitle hue from 210 to 360 and back every 2000 ms without end.
        // Color.HSVToColor builds each color at saturation 0.5 and full value.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(210, 360);
        valueAnimator.setDuration(2000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float hue = (float) animation.getAnimatedValue();
                donateItem.getSubtitleView().setTextColor(Color.HSVToColor(new float[]{hue, 0.5f, 1}));
            }
        });
        valueAnimator.start();
        // Syncs on every creation of this screen, using the stored source.
        new TimeSyncThread(this, false, source).start();
        // ENABLE_FLOAT_SHOW copies the window's notifyText into the hint line. ENABLE_FLOAT_VIEW
        // mirrors the switch extra onto floatSwitch with its listener removed for the change, so
        // mirroring does not start or stop the window again.
        showReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)  {
                if (intent.getAction().equals("com.jalbevo.timewindow.ENABLE_FLOAT_SHOW")) {
                    String text = TimeWindowApp.instance.floatWindow.notifyText;
                    setHintText(text);
                } else if (intent.getAction().equals("com.jalbevo.timewindow.ENABLE_FLOAT_VIEW")) {
                    boolean enableFloat = intent.getBooleanExtra("switch", false);
                    floatSwitch.setOnCheckedChangeListener(null);
                    floatSwitch.setChecked(enableFloat);
                    floatSwitch.setOnCheckedChangeListener(MainActivity.this);
                }
            }
        };
        // Both actions share one receiver, which stays registered until onDestroy.
        IntentFilter filter = new IntentFilter("com.jalbevo.timewindow.ENABLE_FLOAT_SHOW");
        filter.addAction("com.jalbevo.timewindow.ENABLE_FLOAT_VIEW");
        registerReceiver(showReceiver, filter);
        // Shows the current text at once instead of waiting for the first broadcast. setHintText
        // clears the line when the text is null.
        setHintText(TimeWindowApp.instance.floatWindow.notifyText);
    }

    /**
     * Value 0 shows the solid swatch from timeTextColor and 1 shows the stored gradient, both with
     * commit false. Any other value leaves the row as it is.
     */
    public final void refreshColorType(int colorType) {
        ItemView colorTypeView = findViewById(R.id.item_color_type);
        if (colorType == 0) {//纯色
            colorTypeView.setValue("纯色");
            applyTextColor(TimeWindowApp.prefs.getInt("timeTextColor", Color.WHITE), false);
        } else if (colorType == 1) {//渐变
            colorTypeView.setValue("渐变");
            applyGradient(false, AppSettings.getGradientColors());
        }
    }

    /**
     * Opens the PresetPanelTask color picker for the gradient editor. With a null targetNew, it
     * starts from the color tag of the last row in container, or from the picker's own default
     * when there are no rows. Otherwise it starts from targetNew's own tag.
     */
    public static void openGradientEditor(final MainActivity activity, final ViewGroup root, final LinearLayout targetNew) {
        final LinearLayout container = root.findViewById(R.id.container);
        final View prevBlock = root.findViewById(R.id.preview);
        final ColorPicker cp = new PresetPanelTask(activity, activity, targetNew, container, root, prevBlock);
        if (targetNew == null) {
            if (container.getChildCount() > 0) {
                int color = (int) container.getChildAt(container.getChildCount() - 1).getTag();
                cp.applyColor(color);
            }
        } else {
            int color = (int) targetNew.getTag();
            cp.applyColor(color);
        }
        cp.negativeText = activity.getString(R.string.back);
        cp.positiveText = activity.getString(R.string.confirm);
        cp.show();
    }

    /**
     * 布局中各设置项的点击处理
     */
    public void onClick(View view) {
        // Dispatches on the clicked row's id. The numeric pickers below write the pref and apply
        // the value on every change, and their onConfirm callbacks are empty.
        if (view.getId() == R.id.one_key_preset) {//一键预设(支持复制数据)
            showOneKeyPreset();
        } else if (view.getId() == R.id.item_help) {
            AppUtils.openUrl(TimeWindowApp.instance, "https://app-home.example/#/help/timewindow");
        } else if (view.getId() == R.id.auto_hide) {
            // Choice 0 shows the window always, 1 only in portrait and 2 only in landscape, judged
            // from the current orientation. The choice is applied and stored on tap, and the
            // dialog closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.show_type)
                    .setSingleChoiceItems(getResources().getStringArray(R.array.show_type_arr), TimeWindowApp.prefs.getInt("show_type", 0), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                TimeWindowApp.instance.floatWindow.setVisible(true);
                            } else if (which == 1) {
                                TimeWindowApp.instance.floatWindow.setVisible(TimeWindowApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT);
                            } else if (which == 2) {
                                TimeWindowApp.instance.floatWindow.setVisible(TimeWindowApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE);
                            }
                            TimeWindowApp.prefs.putInt("show_type", which);
                            autoHideItem.setValue(getResources().getStringArray(R.array.show_type_arr)[which]);
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else if (view.getId() == R.id.item_width) {
            // The picker runs up to the screen width in pixels. When auto-fit is stored, it starts
            // at half that width, so a screen 1080 px wide opens at 540.
            final int winWidth = TimeWindowApp.prefs.getInt("winWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;//可调范围为0-屏幕宽度，自适应时初始值取屏幕宽度一半
            final NumberPicker numberPicker = new NumberPicker(this, screenWidth, winWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? screenWidth / 2 : winWidth);
            numberPicker.title = getString(R.string.float_width);
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    // Each step is stored and applied to the window at once.
                    TimeWindowApp.prefs.putInt("winWidth", value);
                    TimeWindowApp.instance.floatWindow.setTextWidth(value);
                    updateWidthValue(value);
                }

                @Override
                public void onConfirm() {

                }
            };
            // The positive button only closes the picker. The negative one, labelled auto-fit,
            // stores WRAP_CONTENT, applies it and closes the dialog if it has been created.
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.negativeText = getString(R.string.auto_fit);
            numberPicker.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeWindowApp.prefs.putInt("winWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
                    TimeWindowApp.instance.floatWindow.setTextWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    updateWidthValue(ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (numberPicker.dialog != null) {
                        numberPicker.dialog.dismiss();
                    }
                }
            };
            numberPicker.show();
        } else if (view.getId() == R.id.item_font_family) {
            // The list starts with the default font and four named system typefaces. From API 19
            // it then adds each file accepted by TtfFileFilter in the app's external
            // Documents/fonts folder, creating the folder if absent. Last come all files listed in
            // /system/fonts.
            currentFont = AppSettings.getWinFontFamily();
            List<StringTriple> fonts = new ArrayList<>();
            //预存字体
            fonts.add(AppSettings.defaultFontFamily);
            fonts.add(new StringTriple("bold", "DEFAULT_BOLD", null));
            fonts.add(new StringTriple("monospace", "MONOSPACE", null));
            fonts.add(new StringTriple("sans serif", "SANS_SERIF", null));
            fonts.add(new StringTriple("serif", "SERIF", null));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File folder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/fonts/");
                if (!folder.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    folder.mkdirs();
                }
                File[] files = folder.listFiles(new TtfFileFilter());
                if (files != null) {
                    for (File f : files) {
                        fonts.add(new StringTriple(f.getName(), null, f.getAbsolutePath()));
                    }
                }
            }
            File sys = new File("/system/fonts");
            File[] files = sys.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    fonts.add(new StringTriple(files[i].getName(), null, files[i].getAbsolutePath()));
                }
            }
            // fontArr holds display names in list order. checked ends at the last entry whose
            // typefaceName or path equals the current font's, and stays 0 when none matches.
            String[] fontArr = new String[fonts.size()];
            int checked = 0;
            for (int i = 0; i < fontArr.length; i++) {
                StringTriple pair = fonts.get(i);
                fontArr[i] = pair.name;
                if ((pair.typefaceName != null && pair.typefaceName.equals(currentFont.typefaceName))
                        || (pair.path != null && pair.path.equals(currentFont.path))) {
                    checked = i;
                }
            }
            //设置字体
            new AlertDialog.Builder(this).setTitle("选择字体").setSingleChoiceItems(fontArr, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Tapping an entry switches the window's font at once as a preview; nothing is
                    // stored yet.
                    currentFont = fonts.get(which);
                    TimeWindowApp.instance.floatWindow.setFont(currentFont);
                }
            }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the chosen font as JSON with name, typefaceName and path.
                    // JSONObject.put with a null value leaves that key out, so built-in typefaces
                    // are saved without a path and font files without a typefaceName.
                    StringTriple font = currentFont;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("name", font.name);
                        object.put("typefaceName", font.typefaceName);
                        object.put("path", font.path);
                        TimeWindowApp.prefs.putString("winFontFamily", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fontItem.setValue(currentFont.name);

                }
            }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Back and cancel both reapply the saved font from AppSettings,
                            // undoing any preview picked from the list.
                            TimeWindowApp.instance.floatWindow.setFont(AppSettings.getWinFontFamily());
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            TimeWindowApp.instance.floatWindow.setFont(AppSettings.getWinFontFamily());
                        }
                    }).show();
        } else if (view.getId() == R.id.item_countdown_format) {
            // Countdown format editor. The text starts from the window's live pattern, and the
            // preset button replaces it with an entry from countdownPatterns.
            final View root = getLayoutInflater().inflate(R.layout.input_format, null, false);
            final EditText formatEdit = root.findViewById(R.id.edt_format);
            root.findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(MainActivity.this).setItems(countdownPatterns, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String str = countdownPatterns[which];
                            formatEdit.setText(str);
                        }
                    }).show();
                }
            });
            formatEdit.setText(TimeWindowApp.instance.floatWindow.pattern);
            // Buttons are created with null listeners and given their own after show(), so confirm
            // and the explanation button do not close the dialog by themselves. With
            // setCancelable(false), it closes only through back or a successful save.
            final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle("设置倒计时显示样式").setPositiveButton(R.string.confirm, null).setNeutralButton(R.string.format_desc, null)
                    .setNegativeButton(getString(R.string.back), null).setView(root).show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String newStr = formatEdit.getText().toString();
                        // Unlike the time pattern dialog, this text is not passed to the date
                        // formatter, so it is stored and applied as entered. An exception from
                        // these calls shows the save-failed toast and keeps the dialog open.
                        TimeWindowApp.prefs.putString("countdownPattern", newStr);
                        TimeWindowApp.instance.floatWindow.pattern = newStr;
                        TimeWindowApp.instance.floatWindow.registerBatteryReceiver();
                        ((ItemView) findViewById(R.id.item_countdown_format)).setValue(newStr);
                        dialog.dismiss();
                    } catch (Exception exception) {
                        ToastUtil.showToast(MainActivity.this.getString(R.string.save_fail) + " " + exception.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            });
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(MainActivity.this).setTitle(R.string.explain).setMessage("{d}：剩余天数\n--------------\n{ph}：剩余小时(周期)：\n{th}：剩余小时(总)\n--------------\n{pm}：剩余分钟(周期)\n{tm}：剩余分钟(总)\n--------------\n{ps}：剩余秒(周期)\n{ts}：剩余秒(总)\n--------------\n{pms}：剩余毫秒(周期)\n{tms}：剩余毫秒(总)\n--------------\n{1}：剩余电量\n{2}：时间戳\n{3}：农历年\n{4}：农历月\n{5}：农历日\n{6}：今年总天数\n{7}：天干\n{8}：地支\n{9}：生肖\n{10}：秒数倒计时的设定值(仅秒数倒计时场景生效)\n--------------\n农历格式仅支持Android 7+版本，今年总天数格式仅支持Android 8+版本。").setNegativeButton(MainActivity.this.getString(R.string.back), null).show();
                }
            });
        } else if (view.getId() == R.id.item_countdown_scene) {
            // ScheduleOptionListener receives this activity and handles the chosen scene, with the
            // current scene type preselected.
            new AlertDialog.Builder(this).setTitle(R.string.scene)
                    .setSingleChoiceItems(sceneNames, TimeWindowApp.instance.getSceneType(), new ScheduleOptionListener(this))
                    .show();

        } else if (view.getId() == R.id.item_time_sync) {
            new AlertDialog.Builder(this).setTitle(R.string.select_service)
                    .setItems(R.array.net_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choice 0 switches to local time at once: the in-memory offset and
                            // the time_offset pref go to zero, source 0 is stored and the sync row
                            // is refreshed. Any other choice starts a TimeSyncThread that uses
                            // that list position as the source.
                            if (which == 0) {//本地时间
                                TimeWindowApp.timeOffset = 0L;
                                TimeWindowApp.prefs.putInt("time_source", 0);
                                // time_offset is written as a long through the underlying
                                // SharedPreferences editor.
                                TimeWindowApp.prefs.prefs.edit().putLong("time_offset", 0L).apply();
                                ToastUtil.showToast(MainActivity.this.getString(R.string.local_time), Toast.LENGTH_SHORT);
                                refreshSyncStatus(0);
                            } else {
                                new TimeSyncThread(MainActivity.this, true, which).start();
                            }
                        }
                    }).show();
        } else if (view.getId() == R.id.group) {
            // Opens the group through a custom-scheme URI. If starting the activity throws, for
            // example when no installed app handles the scheme, a toast is shown instead.
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DGROUP_KEY_PLACEHOLDER"));
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast("未安装QQ", Toast.LENGTH_SHORT);
            }
        } else if (view.getId() == R.id.item_countdown_hint) {
            final View root = getLayoutInflater().inflate(R.layout.dialog_input_hint, null, false);
            final EditText edt = root.findViewById(R.id.edt_input);
            edt.setText(AppSettings.getCountdownHint());
            // Confirm stores the hint as typed and restarts the window's timer. The neutral button
            // removes the countdownHint key, so AppSettings.getCountdownHint falls back to its
            // default, which the row then shows.
            new AlertDialog.Builder(this).setTitle(R.string.end_of_time_hint)
                    .setView(root)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String hint = edt.getText().toString();
                            TimeWindowApp.prefs.putString("countdownHint", hint);
                            hintItem.setValue(edt.getText().toString());
                            TimeWindowApp.instance.floatWindow.startTimer();
                        }
                    }).setNeutralButton("默认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TimeWindowApp.prefs.prefs.edit().remove("countdownHint").apply();
                    hintItem.setValue(AppSettings.getCountdownHint());
                    TimeWindowApp.instance.floatWindow.startTimer();
                }
            }).setNegativeButton("取消", null).show();
        } else if (view.getId() == R.id.item_time_border_width_text) {
            // The second NumberPicker argument is the upper bound, 50 here. Each change is stored
            // and pushed to the window through applyTextBorder with commit true, which reads the
            // enabled flag from prefs.
            final NumberPicker numberPicker = new NumberPicker(this, 50, TimeWindowApp.prefs.getInt("textBorderWidth", 5));
            numberPicker.title = getString(R.string.text_border_size);
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    TimeWindowApp.prefs.putInt("textBorderWidth", value);
                    applyTextBorder(true, value, TimeWindowApp.prefs.getInt("textBorderColor", Color.WHITE));
                }

                @Override
                public void onConfirm() {

                }
            };
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.negativeEnabled = false;
            numberPicker.show();
        } else if (view.getId() == R.id.item_time_border_width) {
            // Same flow as the text outline picker, for the background border, with a default
            // width of 2.
            final NumberPicker numberPicker = new NumberPicker(this, 50, TimeWindowApp.prefs.getInt("borderWidth", 2));
            numberPicker.title = getString(R.string.background_border_size);
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    TimeWindowApp.prefs.putInt("borderWidth", value);
                    applyBorder(true, value, TimeWindowApp.prefs.getInt("timeBorderColor", Color.WHITE));
                }

                @Override
                public void onConfirm() {

                }
            };
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.negativeEnabled = false;
            numberPicker.show();
        } else if (R.id.donate == view.getId()) {
            showDonateDialog();
        } else if (R.id.item_time_border_color_text == view.getId()) {
            // currentColor may throw on bad input, and the catch then shows a toast and leaves the
            // picker open. On success the window is updated, the color is stored and the picker
            // closes.
            final ColorPicker colorPicker = new ColorPicker(MainActivity.this) {
                @Override
                public void onPositiveClick() {
                    try {
                        int color = this.currentColor();
                        applyTextBorder(true, TimeWindowApp.prefs.getInt("textBorderWidth", 5), color);
                        TimeWindowApp.prefs.putInt("textBorderColor", color);
                        dismiss();
                    } catch (Exception e) {
                        ToastUtil.showToast(MainActivity.this.getString(R.string.input_color_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                }
            };
            colorPicker.title = getString(R.string.text_border_color);
            colorPicker.positiveText = getString(R.string.confirm);
            colorPicker.negativeText = getString(R.string.back);
            int color = TimeWindowApp.prefs.getInt("textBorderColor", Color.WHITE);
            colorPicker.applyColor(color);
            colorPicker.show();
        } else if (R.id.item_time_border_color == view.getId()) {
            // Same flow for the background border color. applyBorder takes the stored width
            // together with the new color.
            final ColorPicker colorPicker = new ColorPicker(MainActivity.this) {
                @Override
                public void onPositiveClick() {
                    try {
                        int color = this.currentColor();
                        applyBorder(true, TimeWindowApp.prefs.getInt("borderWidth", 2), color);
                        TimeWindowApp.prefs.putInt("timeBorderColor", color);
                        dismiss();
                    } catch (Exception e) {
                        ToastUtil.showToast(MainActivity.this.getString(R.string.input_color_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                }
            };
            colorPicker.title = getString(R.string.border_color);
            colorPicker.positiveText = getString(R.string.confirm);
            colorPicker.negativeText = getString(R.string.back);
            int color = TimeWindowApp.prefs.getInt("timeBorderColor", Color.WHITE);
            colorPicker.applyColor(color);
            colorPicker.show();
        } else if (R.id.item_time_corner == view.getId()) {
            // Corner radius up to 100, default 20. It is applied to the window's background
            // drawable only while floatView exists, but it is stored in any case.
            final NumberPicker numberPicker = new NumberPicker(this, 100, TimeWindowApp.prefs.getInt("cornerVal", 20));
            numberPicker.title = "设置圆角值";
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    TimeWindowApp.prefs.putInt("cornerVal", value);
                    cornerItem.setValue(String.valueOf(value));
                    FloatWindow f = TimeWindowApp.instance.floatWindow;
                    if (f.floatView != null) {
                        f.background.setCornerRadius(value);
                    }
                }

                @Override
                public void onConfirm() {

                }
            };
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.negativeEnabled = false;
            numberPicker.show();
        } else if (view.getId() == R.id.item_time_text_color) {
            int textType = TimeWindowApp.prefs.getInt("textColorType", 0);
            // A nonzero textColorType means gradient. The editor is filled with one row per stored
            // color, the preview is painted and the rows are numbered before the dialog opens.
            if (textType != 0) {//线性渐变(从左往右)
                final ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.view_gradient, null, false);
                final LinearLayout container = root.findViewById(R.id.container);
                final View prevBlock = root.findViewById(R.id.preview);
                final int[] colors = AppSettings.getGradientColors();
                rebuildGradientRows(root, colors);
                applyPreviewBackground(root.findViewById(R.id.preview), colors);
                renumberColorLabels(container);

                final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.gradient_title)
                        .setView(root)
                        .setPositiveButton(R.string.confirm, null)
                        .setNeutralButton(R.string.preset, null)
                        .setNegativeButton(R.string.back, null)
                        .show();

                // Button listeners are replaced after show(), so GradientConfirmListener decides
                // when the dialog closes and the preset button leaves it open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new GradientConfirmListener(this, container, root, dialog));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                        new ColorPresetClickListener(this, root, container, prevBlock));
                root.findViewById(R.id.btn_add).setOnClickListener(
                        new ContainerClickListener(this, root));
            } else {//纯色
                // Solid text color uses the same picker flow, applied with commit true and then
                // stored.
                final ColorPicker colorPicker = new ColorPicker(MainActivity.this) {
                    @Override
                    public void onPositiveClick() {
                        try {
                            int color = this.currentColor();
                            applyTextColor(color, true);
                            TimeWindowApp.prefs.putInt("timeTextColor", color);
                            dismiss();
                        } catch (Exception e) {
                            ToastUtil.showToast(MainActivity.this.getString(R.string.input_color_error), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        dismiss();
                    }
                };
                colorPicker.title = getString(R.string.text_color);
                colorPicker.positiveText = getString(R.string.confirm);
                colorPicker.negativeText = getString(R.string.back);
                int color = TimeWindowApp.prefs.getInt("timeTextColor", Color.WHITE);
                colorPicker.applyColor(color);
                colorPicker.show();
            }
        } else if (view.getId() == R.id.item_time_bg_color) {
            // The background color is stored before it is applied, the reverse of the border
            // pickers. Either way, a throwing currentColor skips both steps.
            final ColorPicker colorPicker = new ColorPicker(MainActivity.this) {
                @Override
                public void onPositiveClick() {
                    try {
                        int color = this.currentColor();
                        TimeWindowApp.prefs.putInt("timeBgColor", color);
                        applyBgColor(color, true);
                        dismiss();
                    } catch (Exception e) {
                        ToastUtil.showToast(MainActivity.this.getString(R.string.input_color_error), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                }
            };
            colorPicker.title = getString(R.string.bg_color);
            colorPicker.positiveText = getString(R.string.confirm);
            colorPicker.negativeText = getString(R.string.back);
            int color = TimeWindowApp.prefs.getInt("timeBgColor", 0x88000000);
            colorPicker.applyColor(color);
            colorPicker.show();
        } else if (view.getId() == R.id.item_time_refresh_period) {
            new AlertDialog.Builder(this).setItems(AppSettings.precisionLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list position is stored as timePeriod and the window's timer is
                            // restarted with it.
                            TimeWindowApp.prefs.putInt("timePeriod", which);
                            refreshPeriodItem.setValue(AppSettings.precisionLabels[which]);
                            TimeWindowApp.instance.floatWindow.startTimer();
                        }
                    })
                    .show();
        } else if (view.getId() == R.id.item_padding_tb) {
            final NumberPicker numberPicker = new NumberPicker(this, 100, TimeWindowApp.prefs.getInt("timeTextPaddingTb", 5));
            numberPicker.negativeEnabled = false;
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.title = getString(R.string.time_text_padding_tb);
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    FloatWindow f = TimeWindowApp.instance.floatWindow;
                    if (f.floatView != null) {
                        StrokeTextView textView = f.textView;
                        // Top and bottom padding both take the value while left and right keep
                        // theirs; picking 8 gives 8 px above and below the text.
                        textView.setPadding(textView.getPaddingLeft(), value, f.textView.getPaddingRight(), value);
                    }
                    paddingTbItem.setValue(String.valueOf(value));
                    TimeWindowApp.prefs.putInt("timeTextPaddingTb", value);
                }

                @Override
                public void onConfirm() {

                }
            };
            numberPicker.show();
        } else if (view.getId() == R.id.item_padding_lr) {
            final NumberPicker numberPicker = new NumberPicker(this, 100, TimeWindowApp.prefs.getInt("timeTextPaddingLr", 10));
            numberPicker.negativeEnabled = false;
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.title = getString(R.string.time_text_padding_lr);
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    FloatWindow f = TimeWindowApp.instance.floatWindow;
                    if (f.floatView != null) {
                        StrokeTextView textView = f.textView;
                        // The counterpart of the previous branch: left and right padding take the
                        // value while top and bottom keep theirs.
                        textView.setPadding(value, textView.getPaddingTop(), value, f.textView.getPaddingBottom());
                    }
                    paddingLrItem.setValue(String.valueOf(value));
                    TimeWindowApp.prefs.putInt("timeTextPaddingLr", value);
                }

                @Override
                public void onConfirm() {

                }
            };
            numberPicker.show();
        } else if (view.getId() == R.id.item_time_align) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored first and then read back from prefs to apply, so the window gets the
                    // same value the pref holds.
                    TimeWindowApp.prefs.putInt("textTimeAlign", which);
                    TimeWindowApp.instance.floatWindow.setTextAlignment(TimeWindowApp.prefs.getInt("textTimeAlign", 0));
                    alignItem.setValue(alignNames[which]);
                }
            };
            builder.setItems(alignNames, listener);
            builder.show();
        } else if (R.id.time_container == view.getId()) {
            // Time format editor. It starts from the pattern pref, defaulting to HH:mm:ss, and the
            // preset button fills in an entry from timePatterns.
            final View root = getLayoutInflater().inflate(R.layout.input_format, null, false);
            final EditText formatEdit = root.findViewById(R.id.edt_format);
            root.findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(MainActivity.this).setItems(timePatterns, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String str = timePatterns[which];
                            formatEdit.setText(str);
                        }
                    }).show();
                }
            });
            formatEdit.setText(TimeWindowApp.prefs.getString("pattern", "HH:mm:ss"));
            // As in the countdown dialog, the listeners attached after show() keep this dialog
            // open until a save succeeds.
            final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.title_time_pattern).setPositiveButton(R.string.confirm, null).setNeutralButton(R.string.format_desc, null)
                    .setNegativeButton(getString(R.string.back), null).setView(root).show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String newStr = formatEdit.getText().toString();
                        FloatWindow f = TimeWindowApp.instance.floatWindow;
                        // A pattern that throws is shown in a toast, is not stored, and the dialog stays open.
                        f.timeFormat.applyPattern(newStr);
                        // Reached only after applyPattern returns, so this dialog stores no
                        // pattern the formatter has rejected.
                        TimeWindowApp.prefs.putString("pattern", newStr);
                        f.pattern = newStr;
                        f.registerBatteryReceiver();
                        patternItem.setValue(newStr);
                        dialog.dismiss();
                    } catch (Exception exception) {
                        ToastUtil.showToast(MainActivity.this.getString(R.string.save_fail) + " " + exception.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            });
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(MainActivity.this).setTitle(R.string.explain).setMessage("G：年代标志符\ny：年\nM：月\nd：日\nh：时 在上午或下午 (1~12)\nH：时 在一天中 (0~23)\nm：分\ns：秒\nS：毫秒\nE：周几(前缀周)\nEEEE：周几(前缀星期)\nEEEEE：周几(无前缀)\nD：一年中的第几天\nF：一月中第几个星期几\nw：一年中第几个星期\nW：一月中第几个星期\na：上午/下午 标记符 \nk：时 在一天中 (1~24)\nK：时 在上午或下午 (0~11)\nz：时区\n--------------\n{1}：剩余电量\n{2}：时间戳\n{3}：农历年\n{4}：农历月\n{5}：农历日\n{6}：今年总天数\n{7}：天干\n{8}：地支\n{9}：生肖\n{10}：秒数倒计时的设定值(仅秒数倒计时场景生效)\n--------------\n注：支持运算，格式：[表达式,保留几位小数]，可省略保留的小数。\n例1：显示今年剩余的天数，输入[{6}-D]\n例2：显示已用了多少电量，输入：[100-{1},0]\n农历格式仅支持Android 7+版本，今年总天数格式仅支持Android 8+版本。").setPositiveButton(MainActivity.this.getString(R.string.back), null).show();
                }
            });
        } else if (view.getId() == R.id.item_about) {
            showAboutDialog();
        } else if (view.getId() == R.id.item_reset_position) {
            // Position dialog, where the arrows and reset share the single offsetListener. The
            // freshly inflated offset label has no tag, so cycleOffsetStep sets the step back to 1
            // px each time the dialog opens. Taps on the label go through OptionClickListener.
            View root = getLayoutInflater().inflate(R.layout.dialog_loc, null, false);
            View up = root.findViewById(R.id.view_up), down = root.findViewById(R.id.view_down), left = root.findViewById(R.id.view_left), right = root.findViewById(R.id.view_right);
            TextView reset = root.findViewById(R.id.tv_reset);
            TextView offset = root.findViewById(R.id.tv_offset);
            offset.setOnClickListener(new OptionClickListener(this));
            cycleOffsetStep(offset);
            up.setOnClickListener(offsetListener);
            down.setOnClickListener(offsetListener);
            left.setOnClickListener(offsetListener);
            right.setOnClickListener(offsetListener);
            reset.setOnClickListener(offsetListener);
            new AlertDialog.Builder(this).setTitle(R.string.pos_adj).setView(root).show();
        } else if (view.getId() == R.id.item_time_size) {
            final NumberPicker numberPicker = new NumberPicker(this, 100, TimeWindowApp.prefs.getInt("timeTextSize", 18));
            numberPicker.negativeEnabled = false;
            numberPicker.positiveText = getString(R.string.back);
            numberPicker.title = getString(R.string.time_text_size);
            numberPicker.listener = new NumberPicker.Listener() {
                @Override
                public void onValueChanged(int value) {
                    FloatWindow f = TimeWindowApp.instance.floatWindow;
                    if (f.floatView != null) {
                        // Text size up to 100, default 18. After a resize the window's timer is
                        // restarted, and the value is stored even while floatView is null.
                        f.textView.setTextSize(value);
                        f.startTimer();
                    }
                    timeSizeItem.setValue(String.valueOf(value));
                    TimeWindowApp.prefs.putInt("timeTextSize", value);
                }

                @Override
                public void onConfirm() {

                }
            };
            numberPicker.show();
        }
    }

    public final void showOneKeyPreset() {
        // Input dialog with two actions: confirm imports a config string, and copy puts the
        // current settings on the clipboard.
        AppUtils.showInputDialog(MainActivity.this, getString(R.string.one_key_preset), MainActivity.this.getString(R.string.one_key_config_hint), null, new AppUtils.ConfigCallback() {
            @Override
            public void onConfirm(AlertDialog dialog, String string) {
                try {
                    // The input is decoded first. An empty result shows the empty-input toast and
                    // leaves the dialog open, and any exception from decoding or import shows the
                    // failure toast.
                    String s = AppUtils.decodeConfig(string);
                    if (!TextUtils.isEmpty(s)) {
                        AppUtils.importConfig(s);
                        // If the window is on, it is turned off and on again so it rebuilds from
                        // the imported prefs.
                        if (TimeWindowApp.prefs.getBoolean("floatSwitch", false)) {
                            TimeWindowApp.instance.setFloatEnabled(false, false, false);
                            TimeWindowApp.instance.setFloatEnabled(true, false, false);
                        }
                        dialog.dismiss();
                        // Relaunching with the same intent re-runs onCreate, so every row shows
                        // the imported values. The fade transition replaces the default animation.
                        Intent intent = getIntent();
                        MainActivity.this.finish();
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        ToastUtil.showToast(MainActivity.this.getString(R.string.empty_input), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("配置失败！", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCopy(AlertDialog dialog) {
                try {
                    final ClipboardManager cm = (ClipboardManager) TimeWindowApp.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard is written only when the service is available. The dialog
                    // still closes and the copied toast still shows when it is not.
                    if (cm != null) {
                        String str = AppUtils.exportPreferences(TimeWindowApp.prefs.prefs).toString();
                        // The exported prefs are Base64-encoded URL_SAFE | NO_WRAP, so the copied
                        // text is a single line. StandardCharsets
                        // exists from API 19; older versions use the charset name.
                        cm.setPrimaryClip(ClipData.newPlainText("label", Base64.encodeToString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? str.getBytes(StandardCharsets.UTF_8) : str.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP)));
                    }
                    dialog.dismiss();
                    ToastUtil.showToast(MainActivity.this.getString(R.string.copied_text), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    ToastUtil.showToast(e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        }, MainActivity.this.getString(R.string.copy_data));
    }

    public final void setSceneValue(String text) {
        ItemView countdownSceneItem = findViewById(R.id.item_countdown_scene);
        countdownSceneItem.setValue(text);
    }

    /**
     * A null text clears the hint line. Otherwise the text is wrapped in parentheses, so abc shows
     * as (abc).
     */
    public final void setHintText(String text) {
        ((TextView) findViewById(R.id.tv_hint)).setText(text == null ? null : "(" + text + ")");
    }

    public final void updateWidthValue(int width) {
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
            widthItem.setValue(getString(R.string.auto_fit));
        else widthItem.setValue(String.valueOf(width));
    }

    public final void cycleOffsetStep(final TextView offset) {
        // The label's tag holds the index into pixelSteps. No tag gives 0; otherwise the next
        // index is used, wrapping past the end, so index 5 (50 px) goes back to 0 (1 px). The step
        // is shown on the label and handed to offsetListener.
        int num = offset.getTag() == null ? 0 : (int) offset.getTag() + 1;
        if (num >= pixelSteps.length) num = 0;
        offset.setTag(num);
        int step = pixelSteps[num];
        offset.setText(step + getString(R.string.pixel));
        offsetListener.stepSize = step;
    }

    /**
     * 刷新同步说明
     */
    public final void refreshSyncStatus(int source) {
        String select = getResources().getStringArray(R.array.net_time)[source];
        String ms;
        // The refresh icon is shown only for sources above 0. The subtitle is the source name plus
        // the current offset with its sign: 250 gives (+250ms), -40 gives (-40ms) and 0 adds
        // nothing.
        syncItem.iconIv.setVisibility(source > 0 ? View.VISIBLE : View.GONE);
        if (select != null) {
            if (TimeWindowApp.timeOffset > 0L) {
                ms = "(+" + TimeWindowApp.timeOffset + "ms)";
            } else if (TimeWindowApp.timeOffset < 0L) {
                ms = "(" + TimeWindowApp.timeOffset + "ms)";
            } else ms = "";
            select += ms;
            syncItem.setSubtitle(select);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used in onCheckedChanged when sending the user to overlay
        // settings. If permission was granted, checking the switch with its listener attached runs
        // onCheckedChanged, which starts the window.
        if (requestCode == 102 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {//已获得权限，直接开启设置页面悬浮窗服务
                floatSwitch.setChecked(true);
            }
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When overlays are not allowed, the switch is unchecked, which runs this method again
        // with false and takes the disable branch. From API 23, the overlay settings page for this
        // package is then opened with request code 102.
        if (buttonView.getId() == R.id.float_switch) {
            if (isChecked) {
                if (AppUtils.canDrawOverlays(this)) {
                    TimeWindowApp.instance.setFloatEnabled(true, true, true);
                } else {
                    floatSwitch.setChecked(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 102);
                        } catch (Exception e) {
                            ToastUtil.showToast("", Toast.LENGTH_SHORT);
                        }
                    }
                }
            } else {
                TimeWindowApp.instance.setFloatEnabled(false, true, true);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item ids come from R.integer resources and are matched in onMenuItemSelected.
        menu.add(Menu.FIRST, R.integer.menu_donate, 1, getString(R.string.donate));
        menu.add(Menu.FIRST, R.integer.menu_preset, 2, getString(R.string.one_key_preset));
        menu.add(Menu.FIRST, R.integer.menu_about, 3, getString(R.string.about));
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a second call skip the unregister.
        if (showReceiver != null) {
            unregisterReceiver(showReceiver);
            showReceiver = null;
        }
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for every item, whether matched or not.
        if (item.getItemId() == R.integer.menu_about) {
            showAboutDialog();
        } else if (item.getItemId() == R.integer.menu_donate) {
            showDonateDialog();
        } else if (item.getItemId() == R.integer.menu_preset) {
            showOneKeyPreset();
        }
        return true;
    }

    @Override
    public void onCheckStateChange(int viewId, boolean isChecked) {
        // Mode switch: the rows of the other mode are hidden and the choice is stored.
        if (viewId == R.id.item_mode_value) {
            toggleCountdownViews(isChecked);
            TimeWindowApp.prefs.putBoolean("countdown", isChecked);
            // Switching between clock and countdown turns the float window, if on, off and on again.
            if (TimeWindowApp.prefs.getBoolean("floatSwitch", false)) {
                TimeWindowApp.instance.setFloatEnabled(false, true, false);
                TimeWindowApp.instance.setFloatEnabled(true, true, false);
            }
        } else if (viewId == R.id.switch_tile) {
            // Turning the tile on also calls AppUtils.setTileVisible; turning it off only stores
            // the pref.
            TimeWindowApp.prefs.putBoolean("enableTile", isChecked);
            if (isChecked) AppUtils.setTileVisible();
        } else if (viewId == R.id.item_bg_border) {
            // Stores the flag and applies it with the stored width and color, then enables or dims
            // the two border rows to match.
            TimeWindowApp.prefs.putBoolean("isStorkEnable", isChecked);
            TimeWindowApp.instance.floatWindow.setBackgroundStyle(isChecked, TimeWindowApp.prefs.getInt("borderWidth", 2), TimeWindowApp.prefs.getInt("timeBorderColor", Color.WHITE));
            setEnabledDimmed(findViewById(R.id.item_time_border_width), isChecked);
            setEnabledDimmed(findViewById(R.id.item_time_border_color), isChecked);
        } else if (viewId == R.id.item_border_text) {
            TimeWindowApp.prefs.putBoolean("isTextBorderEnable", isChecked);
            TimeWindowApp.instance.floatWindow.setTextBorder(isChecked, TimeWindowApp.prefs.getInt("textBorderWidth", 5), TimeWindowApp.prefs.getInt("textBorderColor", Color.WHITE));
            setEnabledDimmed(findViewById(R.id.item_time_border_width_text), isChecked);
            setEnabledDimmed(findViewById(R.id.item_time_border_color_text), isChecked);
        } else if (viewId == R.id.item_pin) {
            // The lock flag is stored and passed to the window.
            TimeWindowApp.prefs.putBoolean("lockMode", isChecked);
            TimeWindowApp.instance.floatWindow.setLock(isChecked);
        } else if (viewId == R.id.item_edge) {
            // The edge snap value goes straight to the window, and no pref is written here.
            TimeWindowApp.instance.floatWindow.setEdgeSnap(isChecked);
        } else if (viewId == R.id.switch_hide_recent) {
            // This is only stored. onCreate checks it on the next launch, so the current task is
            // not changed by this toggle.
            TimeWindowApp.prefs.putBoolean("isHideRecent", isChecked);
        }
    }

    /**
     * 设置渐变
     */
    public final void applyGradient(boolean commit, int[] colors) {
        // The row always shows the colors as a left-to-right gradient. The window text changes
        // only with commit and a live floatView.
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(colors);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        ((ItemView) findViewById(R.id.item_time_text_color)).setColorDrawable(gd);
        if (commit) {
            FloatWindow f = TimeWindowApp.instance.floatWindow;
            if (f.floatView != null) {
                f.textView.setTextViewStyles(colors);
            }
        }
    }

    public final void applyBgColor(int color, boolean commit) {
        // The window background changes only with commit and an existing floatView, while the row
        // swatch is repainted in every case.
        if (commit) {
            FloatWindow f = TimeWindowApp.instance.floatWindow;
            if (f.floatView != null) {
                f.background.setColor(color);
            }
        }
        ItemView bgColor = findViewById(R.id.item_time_bg_color);
        bgColor.setColorDrawable(createColorBackground(color));

    }

    public final void applyBorder(boolean commit, int width, int color) {
        // The row swatch and width label always change. With commit, the window also gets the new
        // width and color, together with the stored isStorkEnable flag.
        ItemView borderColor = findViewById(R.id.item_time_border_color);
        borderColor.setColorDrawable(createColorBackground(color));
        borderWidthItem.setValue(String.valueOf(width));
        if (commit)
            TimeWindowApp.instance.floatWindow.setBackgroundStyle(TimeWindowApp.prefs.getBoolean("isStorkEnable", false), width, color);
    }

    /**
     * Swatch used by rows and gradient blocks: a rectangle filled with the color inside a 2 px
     * grey 0xFF888888 outline.
     */
    public static GradientDrawable createColorBackground(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setStroke(2, 0xFF888888);
        gd.setColor(color);
        return gd;
    }

    public static void applyPreviewBackground(View prevBlock, int[] colors) {
        // Two or more colors give a left-to-right gradient, a single color gives a plain
        // background, and an empty array removes the background.
        if (colors.length >= 2) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColors(colors);
            gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            prevBlock.setBackground(gd);
        } else if (colors.length == 1) {
            prevBlock.setBackgroundColor(colors[0]);
        } else {
            prevBlock.setBackground(null);
        }
    }

    public final void applyTextBorder(boolean commit, int width, int color) {
        // Same as applyBorder for the text outline, using the isTextBorderEnable flag.
        ItemView borderColor = findViewById(R.id.item_time_border_color_text);
        borderColor.setColorDrawable(createColorBackground(color));
        textBorderWidthItem.setValue(String.valueOf(width));
        if (commit)
            TimeWindowApp.instance.floatWindow.setTextBorder(TimeWindowApp.prefs.getBoolean("isTextBorderEnable", false), width, color);
    }

    public final void applyTextColor(int color, boolean commit) {
        ItemView colorItem = findViewById(R.id.item_time_text_color);
        colorItem.setColorDrawable(createColorBackground(color));
        if (commit) {
            FloatWindow f = TimeWindowApp.instance.floatWindow;
            // A solid color is passed to the text as a one-element array, through the same call
            // the gradient path uses with several colors.
            int[] colors = {color};
            if (f.floatView != null) {
                f.textView.setTextViewStyles(colors);
            }
        }
    }

    public final void rebuildGradientRows(ViewGroup root, int[] colors) {
        LinearLayout container = root.findViewById(R.id.container);
        // Drops all rows and adds one per color in order; callers number them afterwards with
        // renumberColorLabels.
        container.removeAllViews();
        for (int color : colors) {
            container.addView(createGradientRow(root, color));
        }
    }

    /**
     * 创建一个新行
     */
    public final LinearLayout createGradientRow(ViewGroup root, int color) {
        LinearLayout lr = new LinearLayout(MainActivity.this);
        // The row's tag holds its color, which readColors and openGradientEditor read back.
        lr.setTag(color);
        lr.setPadding(0, 10, 0, 10);
        lr.setGravity(Gravity.CENTER_VERTICAL);
        lr.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 with zero width lets the label take the remaining space and pushes the swatch
        // to the right end.
        llp.weight = 1f;
        lr.setLayoutParams(rllp);
        TextView label = new TextView(MainActivity.this);
        label.setId(R.id.label);
        lr.addView(label);
        label.setLayoutParams(llp);
        FrameLayout block = new FrameLayout(MainActivity.this);
        block.setBackgroundResource(R.drawable.alpha_bg);
        block.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View prev = new View(MainActivity.this);
        block.addView(prev);
        prev.setId(R.id.block);
        // 100 by 100 px swatch drawn over alpha_bg. A click goes to ContainerAddListener and a
        // long click to ItemLongClickListener, each given root and this row.
        prev.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        prev.setOnClickListener(new ContainerAddListener(this, root, lr));
        prev.setOnLongClickListener(new ItemLongClickListener(this, root, lr));
        prev.setBackground(createColorBackground(color));
        lr.addView(block);
        return lr;
    }

    public final void renumberColorLabels(LinearLayout container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Labels are rewritten from current positions, so three rows read color 1 to color 3;
            // call this again after rows are added or removed.
            TextView label = container.getChildAt(i).findViewById(R.id.label);
            label.setText(getString(R.string.color) + (i + 1) + "：");
        }
    }

    public static void setEnabledDimmed(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled views are drawn at half alpha.
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Moves the window by stepSize pixels per tap, clamped to the screen, then updates the layout
     * and saves the position. Horizontal moves are refused with a toast while edge snap is on, and
     * nothing happens while floatView is null.
     */
    public static final class OffsetClickListener implements View.OnClickListener {
        public int stepSize = 1;

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.view_left) {
                FloatWindow f = TimeWindowApp.instance.floatWindow;
                if (f.floatView != null) {
                    if (f.edgeSnap) {
                        ToastUtil.showToast(TimeWindowApp.instance.getString(R.string.not_move_left_right), Toast.LENGTH_SHORT);
                    } else {
                        f.layoutParams.x -= stepSize;
                        // Clamped at the left edge: x 3 with step 5 gives -2, which is stored as
                        // 0.
                        if (f.layoutParams.x < 0) {
                            f.layoutParams.x = 0;
                        }
                        FloatWindow.windowManager.updateViewLayout(f.floatView, f.layoutParams);
                        FloatWindow.savePosition(f.layoutParams.x, f.layoutParams.y);
                    }
                }
            } else if (view.getId() == R.id.view_right) {
                FloatWindow f = TimeWindowApp.instance.floatWindow;
                if (f.floatView != null) {
                    if (f.edgeSnap) {
                        ToastUtil.showToast(TimeWindowApp.instance.getString(R.string.not_move_left_right), Toast.LENGTH_SHORT);
                    } else {
                        f.layoutParams.x += stepSize;
                        // The right limit keeps the whole view on screen: a screen 1080 wide and a
                        // view 200 wide allow x up to 880.
                        if (f.layoutParams.x > FloatWindow.screenWidth - f.floatView.getWidth()) {
                            f.layoutParams.x = FloatWindow.screenWidth - f.floatView.getWidth();
                        }
                        FloatWindow.windowManager.updateViewLayout(f.floatView, f.layoutParams);
                        FloatWindow.savePosition(f.layoutParams.x, f.layoutParams.y);
                    }
                }
            } else if (view.getId() == R.id.view_up) {
                FloatWindow f = TimeWindowApp.instance.floatWindow;
                if (f.floatView != null) {
                    f.layoutParams.y -= stepSize;
                    if (f.layoutParams.y < 0) {
                        f.layoutParams.y = 0;
                    }
                    FloatWindow.windowManager.updateViewLayout(f.floatView, f.layoutParams);
                    FloatWindow.savePosition(f.layoutParams.x, f.layoutParams.y);
                }
            } else if (view.getId() == R.id.view_down) {
                FloatWindow f = TimeWindowApp.instance.floatWindow;
                if (f.floatView != null) {
                    f.layoutParams.y += stepSize;
                    if (f.layoutParams.y > FloatWindow.screenHeight - f.floatView.getHeight()) {
                        f.layoutParams.y = FloatWindow.screenHeight - f.floatView.getHeight();
                    }
                    FloatWindow.windowManager.updateViewLayout(f.floatView, f.layoutParams);
                    FloatWindow.savePosition(f.layoutParams.x, f.layoutParams.y);
                }
            } else if (view.getId() == R.id.tv_reset) {
                FloatWindow f = TimeWindowApp.instance.floatWindow;
                if (f.floatView != null) {

                    // The screen size is read again before centring, so a rotation since the
                    // window opened is taken into account. A 1080 by 2400 screen and a 200 by 80
                    // view give x 440 and y 1160.
                    FloatWindow.windowManager.getDefaultDisplay().getRealMetrics(FloatWindow.displayMetrics);
                    FloatWindow.screenWidth = FloatWindow.displayMetrics.widthPixels;
                    FloatWindow.screenHeight = FloatWindow.displayMetrics.heightPixels;
                    f.layoutParams.x = FloatWindow.screenWidth / 2 - f.floatView.getWidth() / 2;
                    f.layoutParams.y = FloatWindow.screenHeight / 2 - f.floatView.getHeight() / 2;
                    // With edge snap on, snapToEdge places the window, and the centred position is
                    // not saved here.
                    if (f.edgeSnap) f.snapToEdge();
                    else {
                        FloatWindow.savePosition(f.layoutParams.x, f.layoutParams.y);
                        FloatWindow.windowManager.updateViewLayout(f.floatView, f.layoutParams);
                    }
                }
            }
        }
    }

    /**
     * 自定义时间场景描述设置
     */
    public final String describeCustomScene(String selDate) {
        // A null date gives the plain scene name; otherwise the result is the name, a line break
        // and the date string.
        return selDate != null ? sceneNames[1] + "\n" +
                selDate : sceneNames[1];
    }

    public final void toggleCountdownViews(boolean isOpenCountdown) {
        // Exactly one of the two containers is visible after each call.
        if (isOpenCountdown) {
            findViewById(R.id.countdown_container).setVisibility(View.VISIBLE);
            findViewById(R.id.time_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.countdown_container).setVisibility(View.GONE);
            findViewById(R.id.time_container).setVisibility(View.VISIBLE);
        }
    }

    public final String describeCountdownScene(Integer seconds) {
        // Same shape for the seconds scene, appending the seconds and 秒; for example, 60 gives the
        // name, a line break and 60秒.
        return seconds != null ? sceneNames[0] + "\n" +
                seconds + "秒" : sceneNames[0];
    }

    public final void applyWeeklyScene(int sceneIndex, int dayOfWeek) {
        // Sets the scene and starts a countdown to the next midnight of dayOfWeek in
        // TimeWindowApp.timeZone.
        TimeWindowApp.instance.setSceneType(sceneIndex);
        setSceneValue(sceneNames[sceneIndex]);
        long now = System.currentTimeMillis();
        AppSettings.setCountdownStart(now);
        Calendar calendar = Calendar.getInstance(TimeWindowApp.timeZone);
        // Setting DAY_OF_WEEK moves within the calendar's current week, whose first day follows
        // the locale. If that midnight is already past, one week is added. On a Wednesday
        // afternoon, Monday resolves to next Monday and Saturday to this Saturday, and the current
        // weekday itself moves to next week.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        long ms = System.currentTimeMillis() - date.getTime();
        if (ms > 0) {
            // 7 * 24 * 3600 * 1000 is 604800000, which fits in an int before it is added to the
            // long.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 7 * 24 * 3600 * 1000);
        }
        ms = calendar.getTimeInMillis() - System.currentTimeMillis();
        // The target is stored as remaining milliseconds rather than a timestamp, and it is passed
        // to configure together with the start time now.
        AppSettings.setCountdownTarget(ms);
        TimeWindowApp.instance.floatWindow.configure(true, ms, now, false);
    }


    /**
     * 捐赠弹出
     */
    public final void showDonateDialog() {
        // Donate dialog. The positive button calls an AppUtils helper with this activity, and the
        // negative one opens a fixed web page.
        new AlertDialog.Builder(this).setTitle(R.string.donate_support).setMessage(R.string.donate_content)
                .setPositiveButton(R.string.alipay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openAlipay(MainActivity.this);
                    }
                }).setNegativeButton(R.string.more_way, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openUrl(TimeWindowApp.instance, "https://app-home.example/");
            }
        }).show();
    }

    /**
     * 关于弹出
     */
    public final void showAboutDialog() {
        // About dialog. The version is shown as V followed by versionName and hidden if the
        // package lookup fails. The update, about and donate entries all go to actionListener.
        View root = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
        TextView version = root.findViewById(R.id.tv_version);
        TextView update = root.findViewById(R.id.tv_update);
        View about = root.findViewById(R.id.tv_about),
                aboutDonate = root.findViewById(R.id.tv_donate);
        about.setOnClickListener(actionListener);
        try {
            version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version.setVisibility(View.GONE);
        }
        aboutDonate.setOnClickListener(actionListener);
        update.setOnClickListener(actionListener);
        new AlertDialog.Builder(this).setTitle(R.string.about).setView(root).show();
    }
}
