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

	/**
	 * Compares the first three dot-separated numbers: negative when curVersion is lower, zero when
	 * equal, positive when higher. Example: "2.1.0" against "2.0.9" gives 1 - 0 = 1. Limit -1
	 * keeps trailing empty fields, and empty fields count as 0, so "2.1." equals "2.1.0". Missing
	 * fields and a null version count as 0 too, and only the digits of a field are read, so "2.1"
	 * and "2.1.0b" equal "2.1.0".
	 */
	public static int compareVersion(String curVersion, String minVersion) {
		String[] cv = (curVersion == null ? "" : curVersion).split("\\.", -1);
		String[] mv = (minVersion == null ? "" : minVersion).split("\\.", -1);
		for (int i = 0; i < 3; ++i) {
			int c, s;
			String cf = i < cv.length ? cv[i].replaceAll("\\D", "") : "";
			String sf = i < mv.length ? mv[i].replaceAll("\\D", "") : "";
			c = "".equals(cf) ? 0 : Integer.parseInt(cf);
			s = "".equals(sf) ? 0 : Integer.parseInt(sf);
			if (c != s)
				return c - s;
		}
		return 0;
	}
}
