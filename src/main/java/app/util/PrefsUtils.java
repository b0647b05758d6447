/*
 * Stores boolean flags in the private "wxh" preferences file. A flag reads false until setFlag
 * runs, which only ever writes true and commits synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static boolean getFlag(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("wxh", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);

    }

    public static void setFlag(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("wxh", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, true).commit();
    }
}
