package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

/**
 * Queues downloads in the system DownloadManager. The downloads provider can be disabled by the
 * user; isReady tells, and requestPermission opens its settings page so it can be enabled.
 */
public class DownloadHelper {

    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    private static DownloadHelper instance;

    private final Context context;

    private DownloadHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    /**
     * True when the downloads provider is installed and not disabled.
     */
    public boolean isReady() {
        int state;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * Opens the settings page of the downloads provider so the user can enable it.
     */
    public void requestPermission() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Queues url to the public Downloads folder as fileName and returns the download id.
     */
    public long enqueue(String url, String title, String desc, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }
}
