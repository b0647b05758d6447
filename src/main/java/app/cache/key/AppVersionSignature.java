package app.cache.key;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches one {@link Key} per package, built from the app's {@link PackageInfo#versionCode},
 * or from a random UUID if the package info can't be resolved.
 */
public final class AppVersionSignature {
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
        } catch (PackageManager.NameNotFoundException e) {
            new StringBuilder().append("Cannot resolve info for").append(context.getPackageName());
        }
        return packageInfo;
    }

    private static String getVersionString(PackageInfo packageInfo) {
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    /**
     * Returns a signature that identifies the app version.
     *
     * @param context This context.
     */
    public static Key getAppSignature(Context context) {
        final String packageName = context.getPackageName();

        Key result = signatureCache.get(packageName);
        if (result == null) {
            result = createSignature(context);

            final Key alreadyInCache = signatureCache.putIfAbsent(packageName, result);
            if (alreadyInCache != null) {
                result = alreadyInCache;
            }
        }

        return result;
    }

    private static Key createSignature(Context context) {
        final PackageInfo info = getPackageInfo(context);
        final String versionString = getVersionString(info);
        return new ObjectKey(versionString);
    }
}
