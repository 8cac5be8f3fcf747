/*
 * Wraps the private "config" SharedPreferences file: reads return the given default both when the
 * key is missing and when reading throws, such as a stored value of another type, while writes are
 * applied in the background.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    /**
     * Exposed so callers can edit keys of types with no helper here, such as longs.
     */
    public final SharedPreferences prefs;

    public PrefsHelper(Context ctx) {
        prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public final boolean getBoolean(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (Exception ignored) {
            return def;
        }
    }

    public final int getInt(String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (Exception ignored) {
            return def;
        }
    }

    public final String getString(String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch (Exception ignored) {
            return def;
        }
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
