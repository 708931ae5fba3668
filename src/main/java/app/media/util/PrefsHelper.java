/*
 * Reads and writes the context's default shared preferences. Integers are stored as ints and every
 * other value as its toString text, so a Long or Boolean that is put reads back as a String.
 */
package app.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default shared preferences; get reads with the type of its default.
 */
public class PrefsHelper {
    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static boolean contains(Context ctx, String key) {
        return prefs(ctx).contains(key);
    }

    /**
     * The default's type picks the reader: an Integer default calls getInt and anything else calls
     * getString, so a key stored as an int must be read with an Integer default.
     */
    public static Object get(Context ctx, String key, Object def) {
        SharedPreferences p = prefs(ctx);
        if (def instanceof Integer) return p.getInt(key, (Integer) def);
        return p.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context ctx, String key, Object value) {
        SharedPreferences.Editor e = prefs(ctx).edit();
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, value == null ? null : value.toString());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        e.apply();
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }
}
