package app.verify;

import android.content.Context;

/**
 * Preparation for the face-liveness check, called right before the face verification screen opens.
 * This is where the liveness SDK's licence would be taken; the liveness stand-in this build links
 * needs no licence, so there is nothing to fetch.
 */
public final class VerifyHelper {

    private VerifyHelper() {
    }

    public static void prepare(Context context) {
        // The stand-in LivenessActivity runs without a licence.
    }
}
