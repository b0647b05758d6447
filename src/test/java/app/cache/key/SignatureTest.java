/*
 * Checks the cache-key signatures. ObjectKey feeds only its text's UTF-8 bytes into a digest,
 * AppVersionSignature returns one object for repeated calls with the same context, and
 * UiModeSignature differs between day and night.
 */
package app.cache.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Test
    public void objectKeyHashesItsTextAndAppSignatureIsCached() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        new ObjectKey("a").updateDiskCacheKey(digest);
        // Matching a fresh SHA-256 of "a" shows that nothing else was written into the digest.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("a".getBytes(StandardCharsets.UTF_8)), digest.digest());
        Context context = RuntimeEnvironment.getApplication();
        // assertSame checks identity, so the second call returns the object from the first instead
        // of building a new one.
        assertSame(AppVersionSignature.getAppSignature(context), AppVersionSignature.getAppSignature(context));
    }

    @Test
    public void uiModeSignatureTellsNightFromDay() {
        Object day = UiModeSignature.create(RuntimeEnvironment.getApplication());
        // Robolectric switches the configuration to night mode for the lookup that follows.
        RuntimeEnvironment.setQualifiers("night");
        assertNotEquals(day, UiModeSignature.create(RuntimeEnvironment.getApplication()));
    }
}
