/*
 * Reports whether a click came less than 1000 ms after the last accepted click. Only accepted
 * clicks update the shared static timestamp.
 */
package app.util;

/**
 * 防连击工具
 */
public class ClickThrottle {
    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (0 < timeD && timeD < 1000) {
            return true;
        }

        lastClickTime = time;
        return false;
    }
}
