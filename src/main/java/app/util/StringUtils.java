/*
 * Treats a string as blank when it is null, empty or the word "null" in any case. Whitespace alone
 * is not blank.
 */
package app.util;

import android.text.TextUtils;

public class StringUtils {
	public static boolean isBlank(String value) {
		return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
	}

	public static boolean isNotBlank(String value) {
		return !(isBlank(value));
	}
}
