/*
 * Calibrates the app clock on a background thread by reading a millisecond timestamp from one of
 * five HTTP time endpoints, chosen by mode. It stores server time minus local time as
 * TimeWindowApp.timeOffset and saves the mode and offset to preferences. Toasts are posted to the
 * UI thread through ToastRunnable and appear only when showResult is set, while the status refresh
 * runs on the UI thread after every successful sync. Any exception during fetch or parsing skips
 * the update and leaves the previous offset in place.
 */
package app.action;

import com.jalbevo.timewindow.R;
import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.launcher.MainActivity;

import org.json.JSONObject;

import util.AppUtils;

public final class TimeSyncThread extends Thread {
    public final MainActivity activity;
    public final boolean showResult;
    public final int mode;

    public TimeSyncThread(MainActivity activity, boolean showResult, int mode) {
        this.activity = activity;
        this.showResult = showResult;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            if (showResult) {
                activity.runOnUiThread(new ToastRunnable(activity.getString(R.string.calibrating)));
            }
            long remote;
            JSONObject jsonObject;
            switch (mode) {
                case 1:
                    jsonObject = new JSONObject(AppUtils.httpGet("https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp"));
                    jsonObject = jsonObject.getJSONObject("data");
                    remote = jsonObject.getLong("t");
                    break;
                case 2:
                    jsonObject = new JSONObject(AppUtils.httpGet("https://sgm-m.jd.com/h5/"));
                    remote = jsonObject.getLong("timestamp");
                    break;
                case 3:
                    jsonObject = new JSONObject(AppUtils.httpGet("https://api.m.jd.com/api?appid=paimai&functionId=getPaimaiRealTimeData&body={%22paimaiId%22:276304054}"));
                    jsonObject = jsonObject.getJSONObject("data");
                    // The timestamp sits in a URL query: the text after the first '?' is split on
                    // '=' and the second piece is parsed, so for a query ts=1700 the value is
                    // 1700.
                    String confirmationUrl = jsonObject.getString("confirmationUrl");
                    confirmationUrl = confirmationUrl.split("\\?")[1];
                    remote = Long.parseLong(confirmationUrl.split("=")[1]);
                    break;
                case 4:
                    jsonObject = new JSONObject(AppUtils.httpGet("https://cube.meituan.com/ipromotion/cube/toc/component/base/getServerCurrentTime"));
                    remote = jsonObject.getLong("data");
                    break;
                case 5:
                    remote = Long.parseLong(AppUtils.httpGet("https://www.tsa.cn/api/time/getCurrentTime"));
                    break;
                default:
                    // An unknown mode returns without a result toast or any saved change.
                    return;
            }
            // Difference between the server clock and the local clock
            TimeWindowApp.timeOffset = remote - System.currentTimeMillis();
            // For example a server reading of 1,000,500 against a local 1,000,000 gives an offset
            // of +500 ms; the offset itself is saved as a long through the underlying
            // SharedPreferences editor.
            TimeWindowApp.prefs.putInt("time_source", mode);
            TimeWindowApp.prefs.prefs.edit().putLong("time_offset", TimeWindowApp.timeOffset).apply();
            if (showResult)
                activity.runOnUiThread(new ToastRunnable(
                        activity.getString(R.string.calibrateSuccess)));
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.refreshSyncStatus(mode);
                }
            });
        } catch (Exception e) {
            if (showResult)
                activity.runOnUiThread(new ToastRunnable(
                        activity.getString(R.string.calibrateFail) + e.getMessage()));
        }
    }
}
