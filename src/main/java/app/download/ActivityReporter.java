package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app update download. Only one is kept: removePrevious removes the one queued before (with its
 * file), forgetPrevious forgets its id, and downloadApk queues the new one and keeps its id.
 */
public class ActivityReporter {

    private static final String KEY_DOWNLOAD_ID = "apkdownloadid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wxh", Context.MODE_PRIVATE);
    }

    public static void removePrevious(Context context) {
        long id = prefs(context).getLong(KEY_DOWNLOAD_ID, -1);
        if (id != -1) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.remove(id);
        }
    }

    public static void forgetPrevious(Context context) {
        prefs(context).edit().remove(KEY_DOWNLOAD_ID).apply();
    }

    public static void downloadApk(Context context, String url, String title, String fileName) {
        long id = DownloadHelper.getInstance(context).enqueue(url, title, fileName, fileName);
        prefs(context).edit().putLong(KEY_DOWNLOAD_ID, id).apply();
    }
}
