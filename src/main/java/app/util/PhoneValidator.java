/*
 * Matches strings against regexes, and null or empty values never match. isMobile accepts exactly
 * eleven digits starting with 1.
 */
package app.util;

import java.util.regex.Pattern;

public final class PhoneValidator {
    public static boolean matches(String regex, CharSequence value) {
        return !(value == null || value.length() <= 0) && Pattern.matches(regex, value);
    }

    public static boolean isMobile(CharSequence value) {
        String regex = "^[1]\\d{10}$";
        return matches(regex, value);
    }

}
