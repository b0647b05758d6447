/*
 * Asks a list of image header parsers, in order, for an image's orientation or type. It returns
 * the first answer that is not the unknown value, which is -1 for orientation and
 * ImageType.UNKNOWN for type. Input comes as a rewindable file descriptor, an InputStream or a
 * ByteBuffer; each public method wraps its input in a small reader and hands it to a shared loop.
 * Stream input is marked once and reset after each parser, and descriptor input gets a fresh
 * buffered stream per parser, so every parser starts from the same position. An IOException from
 * any parser ends the search and propagates to the caller.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Image type、Orientation
 */
public final class ImageHeaders {

/**
 * Opens a fresh stream on the descriptor for each parser in turn. rewinder.rewindAndGet() is called again
 * after every attempt, whether the parser returned or threw.
 */
public static int getOrientation(List<ImageHeaderParser> parser, final ParcelFileDescriptorRewinder rewinder, final ArrayPool arrayPool) throws IOException {
    return getOrientationInternal(parser, new OrientationReader() {
        @Override
        public int read(final ImageHeaderParser imageHeaderParser) throws IOException {
            InputStream inputStream = null;
            try {
                // Each attempt reads from the descriptor's current position through a buffered
                // stream whose buffer comes from arrayPool.
                inputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                return imageHeaderParser.getOrientation(inputStream, arrayPool);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        // closing errors are ignored
                    }
                }
                rewinder.rewindAndGet();
            }
        }
    });
}

public static int getOrientation(final List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
    // A null stream yields -1, the same value returned when no parser recognizes the data.
    if (inputStream == null) {
        return -1;
    }
    InputStream bufferedStream = inputStream;
    // Resetting between parsers needs mark support, so a stream that already has it is used
    // directly and any other stream is wrapped.
    if (!inputStream.markSupported()) {
        bufferedStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
    }
    // The read limit is 5242880 bytes (5 MiB); by the InputStream contract, reset may fail if a
    // parser reads further than this before the reset.
    bufferedStream.mark(5242880);
    final InputStream markedStream = bufferedStream;
    return getOrientationInternal(list, new OrientationReader() {
        @Override
        public int read(final ImageHeaderParser imageHeaderParser) throws IOException {
            try {
                return imageHeaderParser.getOrientation(markedStream, arrayPool);
            } finally {
                // Kept in finally so the stream returns to the mark even when a parser throws and
                // the exception leaves the loop.
                markedStream.reset();
            }
        }
    });
}

private static int getOrientationInternal(final List<ImageHeaderParser> list, final OrientationReader orientationParser) throws IOException {
    int i = 0;
    // Example: for parsers [A, B, C], if A returns -1 and B returns 6, the result is 6 and C is
    // never asked. An empty list, or a list whose parsers all return -1, gives -1.
    for (int size = list.size(); i < size; ++i) {
        final int parseOrientation = orientationParser.read(list.get(i));
        if (parseOrientation != -1) {
            return parseOrientation;
        }
    }
    return -1;
}

/**
 * Same per-parser descriptor pattern as the descriptor getOrientation, but asks for the image type.
 */
public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parser, final ParcelFileDescriptorRewinder rewinder, final ArrayPool arrayPool) throws IOException {
    return getTypeInternal(parser, new TypeReader() {
        @Override
        public ImageHeaderParser.ImageType read(final ImageHeaderParser imageHeaderParser) throws IOException {
            InputStream inputStream = null;
            try {
                // Type detection reads only the stream; here the pool supplies only the buffer.
                inputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                return imageHeaderParser.getType(inputStream);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        // closing errors are ignored
                    }
                }
                rewinder.rewindAndGet();
            }
        }
    });
}

public static ImageHeaderParser.ImageType getType(final List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
    // A null stream is reported as UNKNOWN without consulting any parser.
    if (inputStream == null) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
    InputStream bufferedStream = inputStream;
    if (!inputStream.markSupported()) {
        bufferedStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
    }
    // Uses the same 5 MiB mark as the orientation path, and the stream is reset after each parser
    // below.
    bufferedStream.mark(5242880);
    final InputStream markedStream = bufferedStream;
    return getTypeInternal(list, new TypeReader() {
        @Override
        public ImageHeaderParser.ImageType read(final ImageHeaderParser imageHeaderParser) throws IOException {
            try {
                return imageHeaderParser.getType(markedStream);
            } finally {
                markedStream.reset();
            }
        }
    });
}

public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parser, final ByteBuffer byteBuffer) throws IOException {
    // The same buffer object is handed to every parser, and no position is reset between parsers
    // here.
    if (byteBuffer == null) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(parser, new TypeReader() {
        @Override
        public ImageHeaderParser.ImageType read(ImageHeaderParser imageHeaderParser) throws IOException {
            return imageHeaderParser.getType(byteBuffer);
        }
    });
}

private static ImageHeaderParser.ImageType getTypeInternal(final List<ImageHeaderParser> list, final TypeReader typeParser) throws IOException {
    int i = 0;
    // Stops at the first parser whose type is not UNKNOWN, so list order sets priority when
    // parsers disagree.
    for (int size = list.size(); i < size; ++i) {
        final ImageHeaderParser.ImageType parseType = typeParser.read(list.get(i));
        if (parseType != ImageHeaderParser.ImageType.UNKNOWN) {
            return parseType;
        }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
}

/**
 * Lets getOrientationInternal loop over the parsers without knowing which input source backs each
 * read.
 */
private interface OrientationReader {
    int read(com.bumptech.glide.load.ImageHeaderParser parser) throws IOException;
}
    /**
     * Type counterpart of OrientationReader, used by getTypeInternal.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType read(ImageHeaderParser parser) throws IOException;
    }
}
