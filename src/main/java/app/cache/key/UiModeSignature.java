package app.cache.key;

import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A {@link Key} that combines a given {@link Key} with the night mode bits of
 * {@link Configuration#uiMode}, extracted via {@link Configuration#uiMode} & {@link Configuration#UI_MODE_NIGHT_MASK}
 * at construction.
 */
public final class UiModeSignature implements Key {
    private final Key signature;
    private final int uiMode;

    private UiModeSignature(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    /**
     * Returns a signature built from the app version signature
     * and the night mode bits of {@link Configuration#uiMode}.
     */
    public static Key create(Context context) {
        Key appVersionSignature = AppVersionSignature.getAppSignature(context);
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, appVersionSignature);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        signature.updateDiskCacheKey(messageDigest);
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            return uiMode == other.uiMode && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(signature, uiMode);
    }
}
