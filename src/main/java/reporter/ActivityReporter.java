package reporter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Usage reporting for the main activity, started only once the user has agreed to the terms.
 * Counts the starts and keeps the time of the last start and stop in the "wxh" preferences.
 */
public class ActivityReporter {

    private static final String TAG = ActivityReporter.class.getSimpleName();

    public static void start(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("wxh", Activity.MODE_PRIVATE);
        int count = prefs.getInt("startcount", 0) + 1;
        prefs.edit().putInt("startcount", count).putLong("laststarttime", System.currentTimeMillis()).apply();
        Log.i(TAG, activity.getClass().getSimpleName() + " started, count " + count);
    }

    public static void stop(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("wxh", Activity.MODE_PRIVATE);
        prefs.edit().putLong("laststoptime", System.currentTimeMillis()).apply();
        Log.i(TAG, activity.getClass().getSimpleName() + " stopped");
    }
}
