package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {

	/**
	 * Whether the active network is connected. Every task checks this before a request and reports
	 * -10001 when it is false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the system's wireless and network settings. Outside an activity the screen needs a new
	 * task.
	 */
	public static void openNetworkSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
