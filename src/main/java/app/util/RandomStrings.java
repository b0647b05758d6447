/*
 * Builds random strings by drawing each character independently from an alphabet, by default the
 * 62 digits and ASCII letters, using a new java.util.Random per call. A null or empty alphabet, or
 * length 0, gives "".
 */
package app.util;

import java.util.Random;

public class RandomStrings {
    public static final String randomString(int length) {
        return randomStringFrom("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ",
                length);
    }
    public static final String randomStringFrom(String str, int length) {
        if(str == null || str.length() == 0) return "";
        StringBuffer buf = new StringBuffer();
        Random ran = new Random();
        for (int i = 0;i < length;i++) {
            buf.append(str.charAt(ran.nextInt(str.length())));
        }
        return buf.toString();
    }
}
