/*
 * Robolectric tests check AesCrypto with a fixed key. The same input and key always give the same
 * ciphertext, with no quote or newline, and it decrypts back. Null inputs, non-Base64 text, a
 * wrong-length block and a wrong key each give null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    private static final String KEY = "a1B2c3D4";
    private static final String JSON = "{\"msg\":\"你好\",\"number\":\"13800000000\"}";

    @Test
    public void roundTripIsDeterministicAndSqlSafe() {
        String cipher = AesCrypto.encrypt(JSON, KEY);
        // Equal output from two calls shows that no random IV or salt goes into the ciphertext.
        assertEquals(cipher, AesCrypto.encrypt(JSON, KEY));
        assertFalse(cipher.contains("'"));
        assertFalse(cipher.contains("\n"));
        assertEquals(JSON, AesCrypto.decrypt(cipher, KEY));
    }

    @Test
    public void failuresGiveNull() {
        assertNull(AesCrypto.encrypt(JSON, null));
        assertNull(AesCrypto.encrypt(null, KEY));
        assertNull(AesCrypto.decrypt(null, KEY));
        assertNull(AesCrypto.decrypt("not*base64", KEY));
        // Whole blocks of the wrong length cannot be AES output.
        assertNull(AesCrypto.decrypt("QUJD", KEY));
        // A different key yields null rather than garbled text.
        assertNull(AesCrypto.decrypt(AesCrypto.encrypt(JSON, KEY), "zzzzzzzz"));
    }
}
