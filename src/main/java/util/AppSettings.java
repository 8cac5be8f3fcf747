/*
 * Holds fixed choices for the floating window (default font, precision steps with matching labels,
 * gradient presets) and reads or writes some stored settings through TimeWindowApp.prefs. When a
 * stored value is absent or fails to parse, the getters fall back to these constants, so callers
 * get a usable font or colour array.
 */
package util;

import app.floatwindow.StringTriple;

import com.jalbevo.timewindow.TimeWindowApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettings {
    public static final StringTriple defaultFontFamily = new StringTriple("默认", "NORMAL", null);
    /**
     * Entries line up by index with precisionLabels; index 2 pairs 10 with the 10-millisecond
     * label.
     */
    public static final int[] precisionMillis = {1, 3, 10, 50, 100, 200, 500, 888, 1000};
    public static final String[] precisionLabels=new String[]{"最高(1毫秒)","极高(3毫秒)","较高(10毫秒)","中高(50毫秒)","中(100毫秒)","中低(200毫秒)","较低(500毫秒)","极低(888毫秒)","最低(1秒)"};
    public static final CharSequence[] presetNames = {"预设1", "预设2", "预设3"};
    public static final int[][] gradientPresets = new int[][]{
            {0xFF6CCDFE, 0xFFFF7FBC},
            {0xFFFFC5A2, 0xFF9CE8FE},
            {0xFF00E676, 0xFF40C4FF, 0xFF536DFE, 0xFFFF5252, 0xFFFFB251}
    };

    /**
     * Rebuilds the font choice from a JSON object stored under winFontFamily; keys that are
     * missing or null stay unset in the new triple, and malformed JSON returns defaultFontFamily.
     */
    public static StringTriple getWinFontFamily() {
        try {
            var fontFamily = TimeWindowApp.prefs.getString("winFontFamily", null);
            if (fontFamily == null) return defaultFontFamily;
            var json = new JSONObject(fontFamily);
            StringTriple result = new StringTriple();
            if (!json.isNull("name")) {
                result.name = json.getString("name");
            }
            if (!json.isNull("typefaceName")) {
                result.typefaceName = json.getString("typefaceName");
            }
            if (!json.isNull("path")) {
                result.path = json.getString("path");
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultFontFamily;
        }
    }

    /**
     * Writes directly to the wrapped SharedPreferences with apply(), so the value is saved in the
     * background.
     */
    public static void setCountdownStart(long value) {
        TimeWindowApp.prefs.prefs.edit().putLong("datunm", value).apply();
    }

    public static void setCountdownTarget(long value) {
        TimeWindowApp.prefs.prefs.edit().putLong("millisecond", value).apply();
    }

    public static String getCountdownHint() {
        return TimeWindowApp.prefs.getString("countdownHint", "时间到！");
    }

    /**
     * Parses a JSON array of ints stored under gradientColors; when nothing is stored or any
     * parsing step throws, the first preset is returned.
     */
    public static int[] getGradientColors() {
        try {
            JSONArray jsonArray = new JSONArray(TimeWindowApp.prefs.getString("gradientColors", null));
            int[] res = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                res[i] = jsonArray.getInt(i);
            }
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gradientPresets[0];
    }
}
