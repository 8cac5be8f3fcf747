package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.icu.util.ChineseCalendar;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import app.floatwindow.ToastUtil;

import com.jalbevo.timewindow.QS;
import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class AppUtils {
    /**
     * The platform's default trust managers, used by httpGet for HTTPS.
     */
    public static final TrustManager[] trustManagers = defaultTrustManagers();

    // android.icu needs API 24; below that the lunar placeholders stay as they are.
    public static final ChineseCalendar chineseCalendar =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ChineseCalendar() : null;
    public static final ChineseCalendar monthCalendar =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ChineseCalendar() : null;
    public static final String[] heavenlyStems = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    public static final String[] earthlyBranches = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    public static final String[] zodiacNames = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    /**
     * Zero-based, as ChineseCalendar.MONTH.
     */
    public static final String[] lunarMonthNames = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    public static final String[] lunarDayNames = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /**
     * The year whose length is held in cachedDaysInYear ({6}).
     */
    public static int cachedYear;
    public static int cachedDaysInYear;
    /**
     * Index n keeps exactly n decimals.
     */
    public static final DecimalFormat[] decimalFormats = new DecimalFormat[10];

    static {
        String pattern = "0.";
        decimalFormats[0] = new DecimalFormat("0");
        for (int i = 1; i < decimalFormats.length; i++) {
            pattern += "0";
            decimalFormats[i] = new DecimalFormat(pattern);
        }
        // A clock shows whole units gone by, so digits are cut rather than rounded.
        for (DecimalFormat format : decimalFormats) {
            format.setRoundingMode(RoundingMode.DOWN);
        }
    }

    private static TrustManager[] defaultTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Callers may pass the Application, so the activity starts in a new task.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openAlipay(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.pay.example%2FPAYMENT_CODE_PLACEHOLDER")));
        } catch (Exception e) {
            ToastUtil.showToast("未安装支付宝", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Receives the buttons of showInputDialog; each override decides whether to dismiss.
     */
    public static class ConfigCallback {
        public void onConfirm(AlertDialog dialog, String text) {
        }

        public void onCopy(AlertDialog dialog) {
        }
    }

    /**
     * One text field with OK, cancel and, when neutralText is not null, a neutral button that
     * copies. OK and neutral are bound after show(), so the dialog stays open until the callback
     * dismisses it.
     */
    public static void showInputDialog(Activity activity, String title, String hint, String text,
                                       final ConfigCallback callback, String neutralText) {
        final EditText input = new EditText(activity);
        input.setHint(hint);
        input.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(R.string.confirm, null).setNegativeButton("取消", null);
        if (neutralText != null) builder.setNeutralButton(neutralText, null);
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> callback.onConfirm(dialog, input.getText().toString()));
        if (neutralText != null) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> callback.onCopy(dialog));
        }
    }

    /**
     * The inverse of the one-key preset's copy: URL-safe, unwrapped Base64 (flags 10) to UTF-8.
     */
    public static String decodeConfig(String text) {
        return new String(Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Each entry as key: [type, value], so an int and a long import back as what they were.
     */
    public static JSONObject exportPreferences(SharedPreferences preferences) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            json.put(entry.getKey(), new JSONArray().put(value.getClass().getSimpleName()).put(value));
        }
        return json;
    }

    public static void importConfig(String config) throws JSONException {
        JSONObject json = new JSONObject(config);
        SharedPreferences.Editor editor = TimeWindowApp.prefs.prefs.edit();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray entry = json.getJSONArray(key);
            switch (entry.getString(0)) {
                case "Integer":
                    editor.putInt(key, entry.getInt(1));
                    break;
                case "Long":
                    editor.putLong(key, entry.getLong(1));
                    break;
                case "Boolean":
                    editor.putBoolean(key, entry.getBoolean(1));
                    break;
                default:
                    editor.putString(key, entry.getString(1));
            }
        }
        editor.apply();
        // The cached scene values are read again from the imported settings.
        TimeWindowApp.instance.sceneType = null;
        TimeWindowApp.instance.sceneTypeSetSecond = null;
    }

    public static void setTileVisible() {
        TimeWindowApp.instance.getPackageManager().setComponentEnabledSetting(
                new ComponentName(TimeWindowApp.instance, QS.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * GET; returns the body as UTF-8 text and throws on any failure or error status.
     */
    public static String httpGet(String url) throws IOException, GeneralSecurityException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
        }
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Scene 0: value seconds in milliseconds. Scene 2: from value (now) to the next 00:00.
     * Scene 3: from value to the next 1 January 00:00. In TimeWindowApp.timeZone.
     */
    public static long computeGoal(int sceneType, long value) {
        if (sceneType == 0) return value * 1000;
        Calendar calendar = Calendar.getInstance(TimeWindowApp.timeZone);
        calendar.setTimeInMillis(value);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (sceneType == 3) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.add(Calendar.YEAR, 1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis() - value;
    }

    /**
     * The length of a restarted countdown: 0 extra seconds, 1 the stored "yyyy/MM/dd HH:mm:ss"
     * target less now (0 when it cannot be read), 2 and 3 as computeGoal, weekdays one week.
     */
    public static long computeCountdownMillis(int sceneType, Object extra) {
        switch (sceneType) {
            case 0:
                return computeGoal(0, (Integer) extra);
            case 1:
                try {
                    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", TimeWindowApp.locale).parse((String) extra).getTime()
                            - System.currentTimeMillis();
                } catch (ParseException e) {
                    return 0;
                }
            case 2:
            case 3:
                return computeGoal(sceneType, (Long) extra);
            default:
                return 7 * 24 * 3600 * 1000L;
        }
    }
}
