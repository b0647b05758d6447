package app.cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A singleton empty {@link Key} used for
 * signing.
 * <p>
 * Since it's a singleton {@link #equals(Object)} and {@link #hashCode()} are not implemented.
 */
public final class EmptySignature implements Key {
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {
    }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
