package app.helper;

/**
 * Keeps captcha reloads at least 2000 ms apart.
 */
public class CaptchaRateLimiter {
    private static long lastLoadTime;

    public static boolean isRateLimited() {
        long time = System.currentTimeMillis();
        long timeD = time - lastLoadTime;

        // A rejected reload leaves lastLoadTime unchanged, so the window counts from the last
        // accepted one.
        if (0 < timeD && timeD < 2000) {
            return true;
        }

        lastLoadTime = time;
        return false;
    }
}
