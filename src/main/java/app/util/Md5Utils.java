/*
 * Returns the MD5 of a string's bytes, taken in the platform default charset, as 32 lowercase hex
 * digits.
 */
package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static String md5(String str) {
	    MessageDigest md5 = null;
	    try {
	        md5 = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException("没有md5这个算法！");
	    }
	    md5.update(str.getBytes());
	    byte[] bytes = md5.digest();

	    // 将bytes格式化
	    String md5Str = new BigInteger(1, bytes).toString(16);
	    int len = md5Str.length();
	    // BigInteger drops leading zero digits. A digest whose first byte is 0x0a prints as 31
	    // digits, so one "0" is added.
	    for (int i = 0; i < 32 - len; i++) {
	        md5Str = "0" + md5Str;
	    }
	    return md5Str;
	}
}
