/*
 * Manages one overlay window that shows either the formatted current time or a countdown, along
 * with the notification used to bring it back after hiding. show() rebuilds the view from saved
 * preferences, adds it to the window manager and starts a java.util.Timer whose task calls
 * refreshText at a configured period. refreshText builds the text on the timer thread and posts it
 * to the Handler, which updates the views on its looper's thread. Countdown state lives in
 * countdownTarget and countdownStart, which DragTouchListener also changes; -1 in countdownStart
 * means paused. The static context, window manager and display fields are shared with the touch
 * listener and must be set before show() runs.
 */
package app.floatwindow;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ChineseCalendar;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalbevo.timewindow.FloatService;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.StrokeTextView;
import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.launcher.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppSettings;
import util.AppUtils;
import util.ChineseCalendarUtils;
import util.ExpressionEvaluator;
import util.YearMonthUtils;

public final class FloatWindow {
    public static final int NOTIFY_ID = 956097;
    public static Context appContext;
    public static WindowManager windowManager;
    public static int screenWidth;
    public static int screenHeight;
    public static DisplayMetrics displayMetrics;
    /**
     * This holds the last battery percentage from ACTION_BATTERY_CHANGED. It is null until the
     * first broadcast, and until then {1} is left in the text as typed.
     */
    public static Integer batteryLevel;

    public final Intent serviceIntent;
    public View floatView;
    public WindowManager.LayoutParams layoutParams;
    public Timer timer;
    public TimerTask refreshTask;
    /**
     * 倒计时内容
     */
    public long countdownTarget;
    /**
     * 起始倒计时(开始的毫秒)
     */
    public long countdownStart;
    public boolean countdownMode;
    public boolean allowPause;
    public BroadcastReceiver batteryReceiver;
    public String notifyText;
    /**
     * In clock mode this is a SimpleDateFormat pattern. In countdown mode it is a template with
     * {d}, {th}, {pm} and similar placeholders. registerBatteryReceiver reads it, so it must be
     * set before show().
     */
    public String pattern;
    public boolean edgeSnap;
    public StrokeTextView textView;
    public GradientDrawable background;
    public final DragTouchListener touchListener;
    public final Handler handler;
    /**
     * The format starts with an empty pattern, and configure applies the real one through
     * applyPattern.
     */
    public final SimpleDateFormat timeFormat;
    /**
     * A single Date is reused and reset on each clock refresh rather than allocated per tick.
     */
    public final Date date;
    public final BroadcastReceiver floatReceiver;

    public FloatWindow() {
        serviceIntent = new Intent(TimeWindowApp.instance, FloatService.class);
        countdownMode = false;
        background = new GradientDrawable();
        touchListener = new DragTouchListener(this);
        timeFormat = new SimpleDateFormat("", Locale.getDefault());
        // A Handler built with only a callback uses the constructing thread's looper, so timer
        // threads reach the views through it. Message 1 sets the text from a String or a
        // SpannableStringBuilder and drops any other object. Message 2 re-applies layoutParams.
        // Message 3, sent by PressTimerTask on a long press, hides the window and shows the
        // restore notification.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case 1: {
                    if (msg.obj instanceof String) {
                        textView.setMyText((String) msg.obj);
                    } else if (msg.obj instanceof SpannableStringBuilder) {
                        textView.setMyText((SpannableStringBuilder) msg.obj);
                    } else {
                        return true;
                    }
                    break;
                }
                case 2: {
                    windowManager.updateViewLayout(floatView, layoutParams);
                    break;
                }
                case 3: {
                    toggleFloat(false, true);
                    break;
                }
                default:
                    break;
            }
            return true;
        });
        date = new Date();
        // This handles ENABLE_FLOAT broadcasts, including the one sent by the restore
        // notification. Missing switch or showNotify extras count as false, which hides the window
        // without a notification.
        floatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.jalbevo.timewindow.ENABLE_FLOAT")) {
                    boolean sw = intent.getBooleanExtra("switch", false);
                    boolean showNotify = intent.getBooleanExtra("showNotify", false);
                    toggleFloat(sw, showNotify);
                }
            }
        };
    }

    /**
     * Called from the timer thread on each tick and from the battery receiver. It picks the base
     * text by mode, substitutes placeholders into String results, and then sends message 1.
     */
    public static void refreshText(FloatWindow fw, boolean refreshBattery) {
        Message message = Message.obtain();
        message.what = 1;
        if (fw.countdownMode) {
            // When paused with time left, the text is the saved paused text behind a play mark
            // scaled to 60% of the text size. With no positive target it shows the hint. In both
            // cases the timer stops because the text will not change until a tap.
            if (fw.countdownStart == -1) {//暂停
                if (fw.countdownTarget > 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder("▶" + TimeWindowApp.prefs.getString("pausedText", "点击开始"));
                    builder.setSpan(new ScaledTextSpan(fw.textView.getTextSize() * 0.6f), 0, 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    message.obj = builder;
                } else {
                    message.obj = AppSettings.getCountdownHint();
                }
                fw.stopTimer();
            } else {
                // Worked example for the template: 90061001 ms gives {d}=1, {th}=25, {ph}=01,
                // {tm}=1501, {pm}=01, {ts}=90061, {ps}=01, {pms}=001 and {tms}=90061001.
                long time = fw.countdownTarget - (System.currentTimeMillis() - fw.countdownStart);
                if (time > 0) {
                    message.obj = fw.pattern.replace("{d}",   //总天数
                                    String.valueOf(time / (1000 * 60 * 60 * 24)))
                            .replace("{tms}",   //总毫秒
                                    String.format(TimeWindowApp.locale, "%03d", time))
                            .replace("{pms}",   //占位毫秒("[0-999]")
                                    String.format(TimeWindowApp.locale, "%03d", time % 1000))
                            .replace("{th}",    //总小时
                                    String.format(TimeWindowApp.locale, "%02d", TimeUnit.MILLISECONDS.toHours(time)))
                            .replace("{ph}",    //占位小时("[0-23]")
                                    String.format(TimeWindowApp.locale, "%02d", TimeUnit.MILLISECONDS.toHours(time) % 24))
                            .replace("{ts}",    //总秒数
                                    String.format(TimeWindowApp.locale, "%02d", TimeUnit.MILLISECONDS.toSeconds(time)))
                            .replace("{ps}",    //占位秒("[0-59]")
                                    String.format(TimeWindowApp.locale, "%02d", TimeUnit.MILLISECONDS.toSeconds(time) % 60))
                            .replace("{tm}",    //总分钟
                                    String.format(TimeWindowApp.locale, "%02d", TimeUnit.MILLISECONDS.toMinutes(time)))
                            .replace("{pm}",    //占位分钟("[0-59]")
                                    String.format(TimeWindowApp.locale, "%02d", TimeUnit.MILLISECONDS.toMinutes(time) % 60));
                } else {
                    // A finished countdown shows the hint and stops refreshing. The next tap in
                    // DragTouchListener restarts it.
                    message.obj = AppSettings.getCountdownHint();
                    fw.stopTimer();
                }
            }
        } else {
            // timeOffset is added to the system clock before formatting, which shifts the
            // displayed time.
            fw.date.setTime(System.currentTimeMillis() + TimeWindowApp.timeOffset);
            message.obj = fw.timeFormat.format(fw.date);
        }
        // Only String results get placeholder substitution, so the paused SpannableStringBuilder
        // is posted unchanged. Each placeholder is replaced only when its value is available. If
        // not, the literal stays visible.
        if (message.obj instanceof String) {
            String obj = ((String) message.obj);
            if (obj.contains("{1}") && batteryLevel != null) {  //电池百分比(数字)
                obj = obj.replace("{1}", String.valueOf(batteryLevel));
            }
            if (obj.contains("{2}")) {  //时间戳(毫秒)(1625976683925)
                obj = obj.replace("{2}", String.valueOf(System.currentTimeMillis()));
            }
            //{3}=干支年 {4}=农历月 {5}=农历日 {6}=一年天数 {7}=干 {8}=支 {9}=生肖 {10}=场景设定值
            String n = null;
            if (obj.contains("{3}")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ChineseCalendar cal = AppUtils.chineseCalendar;
                        cal.setTimeInMillis(System.currentTimeMillis());
                        // The extended lunar year is shifted by a constant, and the result indexes
                        // heavenlyStems modulo 10 and earthlyBranches modulo 12. Before API N, or
                        // on any exception, n stays null and {3} is kept.
                        int year = ChineseCalendarUtils.getExtendedYear(cal) - 2637 - 4;
                        n = AppUtils.heavenlyStems[year % 10] + AppUtils.earthlyBranches[year % 12];
                    }
                } catch (Exception ignored) {
                }
            }
            if (n != null) {
                obj = obj.replace("{3}", n);
            }
            n = null;
            if (obj.contains("{4}")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ChineseCalendar cal = AppUtils.monthCalendar;
                        cal.setTimeInMillis(System.currentTimeMillis());
                        // The month from ChineseCalendarUtils indexes lunarMonthNames directly,
                        // while the day of month below is reduced by 1 because it counts from 1.
                        n = AppUtils.lunarMonthNames[ChineseCalendarUtils.getMonth(cal)];
                    }
                } catch (Exception ignored) {
                }
            }
            if (n != null) {
                obj = obj.replace("{4}", n);
            }
            n = null;
            if (obj.contains("{5}")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ChineseCalendar cal = AppUtils.chineseCalendar;
                        cal.setTimeInMillis(System.currentTimeMillis());
                        n = AppUtils.lunarDayNames[ChineseCalendarUtils.getDayOfMonth(cal) - 1];
                    }
                } catch (Exception ignored) {
                }
            }
            if (n != null) {
                obj = obj.replace("{5}", n);
            }

            Integer daysInYear = null;
            // This needs API O for java.time. The length of the year is cached in AppUtils by year
            // value, so lengthOfYear runs again only when the year changes.
            if (obj.contains("{6}") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int value = Year.now().getValue();
                if (AppUtils.cachedYear == value) {
                    daysInYear = AppUtils.cachedDaysInYear;
                } else {
                    daysInYear = AppUtils.cachedDaysInYear = YearMonthUtils.firstMonthOfYear(value).lengthOfYear();
                    AppUtils.cachedYear = value;
                }
            }
            if (daysInYear != null) {
                obj = obj.replace("{6}", String.valueOf(daysInYear));
            }

            n = null;
            if (obj.contains("{7}")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ChineseCalendar cal = AppUtils.chineseCalendar;
                        cal.setTimeInMillis(System.currentTimeMillis());
                        // {7}, {8} and {9} use the same year index as {3}. {9} indexes zodiacNames
                        // modulo 12, just like the branch.
                        n = AppUtils.heavenlyStems[(ChineseCalendarUtils.getExtendedYear(cal) - 2637 - 4) % 10];
                    }
                } catch (Exception ignored) {
                }
            }
            if (n != null) {
                obj = obj.replace("{7}", n);
            }
            n = null;
            if (obj.contains("{8}")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ChineseCalendar cal = AppUtils.chineseCalendar;
                        cal.setTimeInMillis(System.currentTimeMillis());
                        n = AppUtils.earthlyBranches[(ChineseCalendarUtils.getExtendedYear(cal) - 2637 - 4) % 12];
                    }
                } catch (Exception ignored) {
                }
            }
            if (n != null) {
                obj = obj.replace("{8}", n);
            }
            n = null;
            if (obj.contains("{9}")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ChineseCalendar cal = AppUtils.chineseCalendar;
                        cal.setTimeInMillis(System.currentTimeMillis());
                        n = AppUtils.zodiacNames[(ChineseCalendarUtils.getExtendedYear(cal) - 2637 - 4) % 12];
                    }
                } catch (Exception ignored) {
                }
            }
            if (n != null) {
                obj = obj.replace("{9}", n);
            }
            if (obj.contains("{10}")) {
                // {10} is filled only for scene type 0. For other types the literal {10} remains.
                if (TimeWindowApp.instance.getSceneType() == 0) {
                    obj = obj.replace("{10}", String.valueOf(TimeWindowApp.instance.getSceneTypeSetSecond()));
                }
            }
            // Each "[expr]" or "[expr,digits]" is evaluated with its spaces removed. The lazy
            // ".+?" keeps "[a][b]" as two matches. Digits above 9 are capped to index
            // decimalFormats, so "[1/3,2]" is formatted with decimalFormats[2]. A null result or
            // an exception leaves the bracket text as it was. The matcher keeps scanning the
            // string it was built on, while each replace rewrites every copy of that bracket in
            // obj.
            Matcher matcher = Pattern.compile("\\[.+?]").matcher(obj);
            while (matcher.find()) {
                try {
                    String found = matcher.group();
                    String s = found.substring(1, found.length() - 1);
                    String[] strings = s.split(",");
                    Double d = ExpressionEvaluator.evaluate(strings[0].replaceAll(" ", ""));
                    if (d == null) continue;
                    String result;
                    if (strings.length > 1) {
                        int digits = Integer.parseInt(strings[1]);
                        if (digits > 9) digits = 9;
                        result = AppUtils.decimalFormats[digits].format(d);
                    } else {
                        result = String.valueOf(d);
                    }
                    obj = obj.replace(found, result);
                } catch (Exception ignored) {
                }
            }
            message.obj = obj;
        }
        // The message is posted only when the text differs from what is shown, or when a battery
        // update forces it.
        if (refreshBattery || !fw.textView.getText().toString().equals(message.obj)) {
            fw.handler.sendMessage(message);
        }
    }

    /**
     * Portrait and landscape keep separate saved positions, and show() reads back the set that
     * matches the current orientation.
     */
    public static void savePosition(int x, int y) {
        if (TimeWindowApp.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            TimeWindowApp.prefs.putInt("p_x", x);
            TimeWindowApp.prefs.putInt("p_y", y);
        } else {
            TimeWindowApp.prefs.putInt("l_x", x);
            TimeWindowApp.prefs.putInt("l_y", y);
        }
    }

    /**
     * This tears down the service, repeating alarm, battery receiver, refresh timer and view.
     * floatReceiver is unregistered only on request; toggleFloat passes false so the receiver can
     * still catch the notification's restore broadcast. The try absorbs the exception raised when
     * the receiver was not registered.
     */
    public void hideFloat(boolean unregisterReceiver) {
        notifyText = null;
        TimeWindowApp.instance.stopService(serviceIntent);
        TimeWindowApp.instance.setAlarmRepeating(false);
        if (batteryReceiver != null) {
            TimeWindowApp.instance.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (unregisterReceiver) {
            try {
                appContext.unregisterReceiver(floatReceiver);
            } catch (Exception ignored) {
            }
        }
        stopTimer();
        if (floatView != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
    }

    /**
     * With sw true, this clears the restore notification and shows the window. With sw false, it
     * hides the window, and with showNotify it also posts an ongoing notification whose tap sends
     * ENABLE_FLOAT with switch=true back to floatReceiver. Any exception is only printed.
     */
    public void toggleFloat(boolean sw, boolean showNotify) {
        try {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (sw) {
                manager.cancel(NOTIFY_ID);
                show();
                TimeWindowApp.instance.sendBroadcast(new Intent("com.jalbevo.timewindow.ENABLE_FLOAT_SHOW"));
            } else {
                hideFloat(false);
                if (showNotify) {
                    String s = appContext.getString(R.string.float_hide_hint);
                    s = String.format(s);
                    ToastUtil.showToast(s, Toast.LENGTH_LONG);
                    notifyText = appContext.getString(R.string.hide_to_notification);
                    TimeWindowApp.instance.sendBroadcast(new Intent("com.jalbevo.timewindow.ENABLE_FLOAT_SHOW"));
                    Notification.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id is the package name. Creating a channel that already
                        // exists leaves it in place, so repeated hides are fine.
                        NotificationChannel channel = new NotificationChannel(TimeWindowApp.instance.getPackageName(),
                                "ContentValues", NotificationManager.IMPORTANCE_DEFAULT);
                        manager.createNotificationChannel(channel);
                        builder = new Notification.Builder(appContext, channel.getId());
                    } else {
                        builder = new Notification.Builder(appContext);
                    }
                    Intent intent = new Intent("com.jalbevo.timewindow.ENABLE_FLOAT");
                    intent.putExtra("switch", true);
                    // Setting the package sends the implicit ENABLE_FLOAT broadcast only to this
                    // app. From API M the PendingIntent is also made immutable.
                    intent.setPackage(appContext.getPackageName());
                    PendingIntent
                            pending =
                            PendingIntent.getBroadcast(appContext, 1, intent,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                            (PendingIntent.FLAG_UPDATE_CURRENT |
                                                    PendingIntent.FLAG_IMMUTABLE) :
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pending)
                            .setContentTitle(appContext.getString(R.string.click_recover)).build();
                    builder.setAutoCancel(false);
                    builder.setOngoing(true);
                    builder.setLargeIcon(BitmapFactory.decodeResource(TimeWindowApp.instance.getResources(),
                            R.drawable.ic_launcher));
                    builder.setShowWhen(false);
                    manager.notify(NOTIFY_ID, builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer is stopped before the countdown fields change and restarted afterwards. The
     * battery receiver is re-registered in both modes because the newly loaded pattern decides
     * whether {1} needs it. In clock mode the stored pattern is applied to timeFormat as well.
     */
    public void configure(boolean countdownMode, long countdownTarget, long countdownStart, boolean allowPause) {
        this.allowPause = allowPause;
        stopTimer();
        this.countdownTarget = countdownTarget;
        this.countdownStart = countdownStart;
        this.countdownMode = countdownMode;
        if (countdownMode) {
            pattern = TimeWindowApp.prefs.getString("countdownPattern", MainActivity.countdownPatterns[0]);
            registerBatteryReceiver();
        } else {
            pattern = TimeWindowApp.prefs.getString("pattern", "HH:mm:ss");
            timeFormat.applyPattern(pattern);
            registerBatteryReceiver();
        }
        startTimer();
    }

    /**
     * A null triple selects the default typeface. A null typefaceName loads the font file at path,
     * and a null path changes nothing. Any load failure falls back to the default.
     */
    public void setFont(StringTriple stringTriple) {
        if (floatView == null) return;
        try {
            if (stringTriple == null) {
                textView.setTypeface(Typeface.DEFAULT);
            } else {
                if (stringTriple.typefaceName == null) {
                    if (stringTriple.path != null) {
                        textView.setTypeface(Typeface.createFromFile(stringTriple.path));
                    }
                } else {
                    textView.setTypeface(typefaceFromName(stringTriple.typefaceName));
                }
            }
        } catch (Exception e) {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * The background is rebuilt from the saved colour and corner preferences, using the stroke
     * values passed in.
     */
    public void setBackgroundStyle(boolean isStroke, int strokeWidth, int strokeColor) {
        if (floatView == null) return;
        background = createBackground(isStroke, TimeWindowApp.prefs.getInt("timeBgColor", 0x88000000),
                TimeWindowApp.prefs.getInt("cornerVal", 20), strokeWidth, strokeColor);
        floatView.setBackground(background);
    }

    public void show() {
        // Any previous view, receivers and timer are removed first, so calling show() again
        // replaces the window instead of stacking a second one or registering floatReceiver twice.
        hideFloat(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TimeWindowApp.instance.startForegroundService(serviceIntent);
        } else {
            TimeWindowApp.instance.startService(serviceIntent);
        }
        TimeWindowApp.instance.setAlarmRepeating(true);
        IntentFilter filter = new IntentFilter("com.jalbevo.timewindow.ENABLE_FLOAT");
        appContext.registerReceiver(floatReceiver, filter);
        floatView = View.inflate(appContext, R.layout.float_win, null);
        textView = floatView.findViewById(R.id.tv_info);
        floatView.setOnTouchListener(touchListener);
        // This runs with the new floatView but with the pattern from the last configure call,
        // which must already have happened.
        registerBatteryReceiver();
        int timeTextPaddingTb = TimeWindowApp.prefs.getInt("timeTextPaddingTb", 5);
        if (floatView != null)
            textView.setPadding(textView.getPaddingLeft(), timeTextPaddingTb, textView.getPaddingRight(),
                    timeTextPaddingTb);
        int timeTextPaddingLr = TimeWindowApp.prefs.getInt("timeTextPaddingLr", 10);
        if (floatView != null)
            textView.setPadding(timeTextPaddingLr, textView.getPaddingTop(), timeTextPaddingLr,
                    textView.getPaddingBottom());
        boolean isTextBorderEnable = TimeWindowApp.prefs.getBoolean("isTextBorderEnable", false);
        int textBorderWidth = TimeWindowApp.prefs.getInt("textBorderWidth", 5);
        int textBorderColor = TimeWindowApp.prefs.getInt("textBorderColor", Color.WHITE);
        setTextBorder(isTextBorderEnable, textBorderWidth, textBorderColor);
        notifyText = null;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // show_type 0 shows the window in both orientations, 1 only in portrait and 2 only in
        // landscape. A hidden window is still added, but its view is GONE.
        int showType = TimeWindowApp.prefs.getInt("show_type", 0);
        if (TimeWindowApp.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // -123456 marks a missing saved position, and such a coordinate is centred after
            // measuring below.
            layoutParams.x = TimeWindowApp.prefs.getInt("p_x", -123456);
            layoutParams.y = TimeWindowApp.prefs.getInt("p_y", -123456);
            setVisible(showType == 0 || showType == 1);
        } else {
            layoutParams.x = TimeWindowApp.prefs.getInt("l_x", -123456);
            layoutParams.y = TimeWindowApp.prefs.getInt("l_y", -123456);
            setVisible(showType == 0 || showType == 2);
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        floatView.measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        if (layoutParams.x == -123456) {
            // Example: screenWidth 1080 and a measured width of 200 give x = 540 − 100 = 440.
            layoutParams.x = screenWidth / 2 - floatView.getMeasuredWidth() / 2;
        }
        if (layoutParams.y == -123456) {
            layoutParams.y = screenHeight / 2 - floatView.getMeasuredHeight() / 2;
        }
        windowManager.addView(floatView, layoutParams);
        // startTimer stops any running timer first, so the second call below restarts it rather
        // than adding another.
        startTimer();
        edgeSnap = TimeWindowApp.prefs.getBoolean("floatEdge", false);
        int textSize = TimeWindowApp.prefs.getInt("timeTextSize", 18);
        if (floatView != null) {
            textView.setTextSize(textSize);
            startTimer();
        }
        StringTriple winFontFamily = AppSettings.getWinFontFamily();
        setFont(winFontFamily);
        int winWidth = TimeWindowApp.prefs.getInt("winWidth", WindowManager.LayoutParams.WRAP_CONTENT);
        setTextWidth(winWidth);
        int textTimeAlign = TimeWindowApp.prefs.getInt("textTimeAlign", 0);
        setTextAlignment(textTimeAlign);
        boolean lockMode = TimeWindowApp.prefs.getBoolean("lockMode", false);
        setLock(lockMode);
        if (floatView != null) {
            int bgColor = TimeWindowApp.prefs.getInt("timeBgColor", 0x88000000);
            int corner = TimeWindowApp.prefs.getInt("cornerVal", 20);
            boolean strokeEnabled = TimeWindowApp.prefs.getBoolean("isStorkEnable", false);
            int timeBorderWidth = TimeWindowApp.prefs.getInt("borderWidth", 2);
            int timeBorderColor = TimeWindowApp.prefs.getInt("timeBorderColor", Color.WHITE);
            background = createBackground(strokeEnabled, bgColor, corner, timeBorderWidth, timeBorderColor);
            floatView.setBackground(background);
        }
        // Type 0 uses one text colour and type 1 uses gradient colours. Any other value leaves the
        // text colour as the layout set it.
        int textColorType = TimeWindowApp.prefs.getInt("textColorType", 0);
        if (textColorType == 0) {
            int textColor = TimeWindowApp.prefs.getInt("timeTextColor", Color.WHITE);
            int[] colors = {textColor};
            if (floatView != null) textView.setTextViewStyles(colors);
        } else if (textColorType == 1) {
            int[] gradientColors = AppSettings.getGradientColors();
            if (floatView != null) textView.setTextViewStyles(gradientColors);
        }
    }

    /**
     * Any existing receiver is always dropped first. A new one is registered only when the pattern
     * contains {1} and a view exists. The sticky battery broadcast delivers the current level on
     * registration, and the text refreshes only while a refresh task exists.
     */
    public void registerBatteryReceiver() {
        if (batteryReceiver != null) {
            TimeWindowApp.instance.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (!pattern.contains("{1}")) return;
        if (floatView == null) return;
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    batteryLevel = intent.getExtras().getInt("level");
                    if (refreshTask != null) refreshText(FloatWindow.this, true);
                } catch (Exception ignored) {
                }
            }
        };
        TimeWindowApp.instance.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * The window goes to the side nearer its centre, and the final position is saved before the
     * animation starts. For example, with screenWidth 1080, a width of 200 and x 500, the centre
     * is 600 > 540, so it goes to x 880.
     */
    public void snapToEdge() {
        if (floatView == null) return;
        int centerPointX = layoutParams.x + floatView.getWidth() / 2;
        int halfScreen = screenWidth / 2;
        if (centerPointX <= halfScreen) {
            savePosition(0, layoutParams.y);
            ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, 0);
            animator.addUpdateListener(new WindowLayoutUpdater(this));
            animator.start();
        } else {
            final int r = screenWidth - floatView.getWidth();
            savePosition(r, layoutParams.y);
            ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, r);
            animator.addUpdateListener(new WindowLayoutUpdaterAlt(this));
            animator.start();
        }
    }

    /**
     * Nothing runs unless preference "i" is "1", which is the default. The first refresh is
     * immediate. The period comes from precisionMillis, indexed by timePeriod with a default of 4.
     */
    public void startTimer() {
        boolean enable = TimeWindowApp.prefs.getString("i", "1").equals("1");
        if (!enable) return;
        if (floatView == null) return;
        stopTimer();
        timer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                refreshText(FloatWindow.this, false);
            }
        };
        timer.schedule(refreshTask, 0, AppSettings.precisionMillis[TimeWindowApp.prefs.getInt("timePeriod", 4)]);
    }

    /**
     * Only the five listed names are recognised, and any other name returns null.
     */
    public static Typeface typefaceFromName(String s) {
        if (s.equals("NORMAL")) return Typeface.DEFAULT;
        if (s.equals("MONOSPACE")) return Typeface.MONOSPACE;
        if (s.equals("SANS_SERIF")) return Typeface.SANS_SERIF;
        if (s.equals("SERIF")) return Typeface.SERIF;
        if (s.equals("DEFAULT_BOLD")) return Typeface.DEFAULT_BOLD;
        return null;
    }

    /**
     * Besides returning the new drawable, this replaces the background field.
     */
    public GradientDrawable createBackground(boolean isStroke, int bgColor, int corner, int borderWidth,
                                             int borderColor) {
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(bgColor);// 背景色
        background.setCornerRadius(corner);// 圆角
        if (isStroke) {
            background.setStroke(borderWidth, borderColor);// 边框
        }
        return background;
    }

    /**
     * 0 aligns to start, 1 to centre and 2 to end. Other values keep the current gravity.
     */
    public void setTextAlignment(int type) {
        if (floatView == null) return;
        switch (type) {
            case 0: {
                textView.setGravity(Gravity.START);
                break;
            }
            case 1: {
                textView.setGravity(Gravity.CENTER);
                break;
            }
            case 2: {
                textView.setGravity(Gravity.END);
                break;
            }
            default:
                break;
        }
    }

    public void setTextBorder(boolean isBorder, int width, int color) {
        if (floatView == null) return;
        textView.setStrokeWidth(width);
        textView.setStrokeColor(color);
        textView.setEnableBorder(isBorder);
    }

    public void setTextWidth(int width) {
        if (floatView == null) return;
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = width;
        textView.setLayoutParams(params);
    }

    /**
     * Locking adds FLAG_NOT_TOUCHABLE, so touches pass through and DragTouchListener receives
     * none. The flags are applied to the window that is already added.
     */
    public void setLock(boolean lock) {
        if (floatView == null) return;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.flags = lock ? flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : flags;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    /**
     * Turning snapping on moves a shown window to the nearer side at once.
     */
    public void setEdgeSnap(boolean snap) {
        edgeSnap = snap;
        if (floatView != null && snap) snapToEdge();
    }

    public void setVisible(boolean show) {
        if (floatView != null) floatView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Both the Timer and its task are cancelled and cleared. This does nothing when neither
     * exists.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }
}
