package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

	/**
	 * The package's versionName, e.g. "1.0.0". It is sent as header "version" and, prefixed with
	 * "android", as appver. An unknown package gives "".
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The package's versionCode; an unknown package gives 0.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
