/*
 * Plain JUnit tests of TextDecoder.decodeString. MIME-wrapped Base64 of 200 bytes decodes back
 * exactly, padding ends the last group, an empty string gives no bytes, and a character outside
 * the alphabet raises IOException.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class TextDecoderTest {

    @Test
    public void decodesWhatBase64EncodedAcrossLines() throws IOException {
        byte[] data = new byte[200];
        // Because of the byte cast, i * 7 wraps past 255, which spreads the data over many byte
        // values.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        // MIME wraps at 76 chars with CRLF; the decoder's runs are 72 chars, so breaks fall mid-run.
        String text = Base64.getMimeEncoder().encodeToString(data);
        assertArrayEquals(data, new TextDecoder().decodeString(text));
    }

    @Test
    public void paddingEndsTheLastAtom() throws IOException {
        // One padding character leaves two bytes, and two padding characters leave one.
        assertEquals("AB", new String(new TextDecoder().decodeString("QUI="), StandardCharsets.US_ASCII));
        assertEquals("A", new String(new TextDecoder().decodeString("QQ=="), StandardCharsets.US_ASCII));
        assertEquals(0, new TextDecoder().decodeString("").length);
    }

    @Test(expected = IOException.class)
    public void rejectsCharactersOutsideTheAlphabet() throws IOException {
        new TextDecoder().decodeString("QU*D");
    }
}
