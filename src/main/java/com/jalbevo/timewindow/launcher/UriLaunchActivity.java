/*
 * Acts as an entry point with no screen of its own: it reads the "p" query parameter of the
 * launching URI, decodes it into a configuration string, imports it, and then finishes in every
 * path, whether data is missing, empty or fails.
 */
package com.jalbevo.timewindow.launcher;

import app.floatwindow.ToastUtil;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalbevo.timewindow.TimeWindowApp;
import com.jalbevo.timewindow.R;

import util.AppUtils;

public class UriLaunchActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            try {
                String input = AppUtils.decodeConfig(data.getQueryParameter("p"));
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showFormattedToast(getString(R.string.empty_input));
                    finish();
                    return;
                }
                AppUtils.importConfig(input);
                // 如果当前正在显示，刷新一下
                if (TimeWindowApp.prefs.getBoolean("floatSwitch", false)) {
                    TimeWindowApp.instance.setFloatEnabled(false, false, false);
                    TimeWindowApp.instance.setFloatEnabled(true, false, false);
                }
            } catch (Exception e) {
                // Decoding and import failures both end up here and show only a generic toast
                // before the finish below.
                ToastUtil.showFormattedToast("解析失败");
            }
        }
        finish();
    }
}
