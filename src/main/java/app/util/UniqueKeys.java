/*
 * Derives a key as the MD5 of mdn, receiver and the date to the millisecond, so equal inputs
 * within the same millisecond give the same key.
 */
package app.util;

import java.util.Date;

public class UniqueKeys {

	public static String buildKey(Date date, String mdn, String receiver) {
		String moId = mdn + receiver + DateUtils.format2(date, "yyyyMMddHHmmssSSS");
		return Md5Utils.md5(moId);
	}
}
