package codec;

import java.io.IOException;

/**
 * Thrown by a ChunkedStreamCodec subclass when the input has no more data; process ends there.
 */
public class EndOfStreamException extends IOException {
}
