/*
 * Robolectric tests with native graphics run the type and EXIF orientation lookups of ImageHeaders
 * against small images compressed on the spot. Glide's DefaultImageHeaderParser is the only
 * parser, and one LruArrayPool supplies buffers. image() compresses an 8×8 bitmap filled red or
 * transparent, and unmarkable() hides a stream's mark support. The cases are a JPEG from such a
 * stream, a transparent PNG from a ByteBuffer, and a JPEG whose orientation tag is written with
 * ExifInterface. Null input, an empty parser list and a PNG without EXIF give UNKNOWN or -1.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHeadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
    private final LruArrayPool pool = new LruArrayPool();

    private static byte[] image(Bitmap.CompressFormat format, boolean alpha) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The transparent fill makes the PNG carry alpha, which is why it reads as PNG_A. Quality
        // 90 affects only the JPEG, since PNG is lossless.
        bitmap.eraseColor(alpha ? Color.TRANSPARENT : Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** A stream without mark support, which ImageHeaders must wrap in Glide's buffered stream. */
    private static InputStream unmarkable(byte[] data) {
        return new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() { return false; }
        };
    }

    @Test
    public void readsTheTypeOfRealImages() throws Exception {
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaders.getType(parsers, unmarkable(image(Bitmap.CompressFormat.JPEG, false)), pool));
        // The ByteBuffer overload is called without a pool.
        assertEquals(ImageHeaderParser.ImageType.PNG_A, ImageHeaders.getType(parsers, ByteBuffer.wrap(image(Bitmap.CompressFormat.PNG, true))));
    }

    @Test
    public void readsTheExifOrientationOfAJpeg() throws Exception {
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image(Bitmap.CompressFormat.JPEG, false));
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tag is saved into the file itself and then read back through a plain file stream.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ImageHeaders.getOrientation(parsers, in, pool));
        }
    }

    @Test
    public void unknownWhenThereIsNothingToRead() throws Exception {
        byte[] png = image(Bitmap.CompressFormat.PNG, false);
        // The cast selects the InputStream overload, and a null stream gives -1 rather than an
        // exception.
        assertEquals(-1, ImageHeaders.getOrientation(parsers, (InputStream) null, pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaders.getType(parsers, null));
        // With an empty parser list, even a valid PNG gives UNKNOWN, because there is no parser to
        // try.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaders.getType(Collections.emptyList(), new ByteArrayInputStream(png), pool));
        // A PNG carries no EXIF block, so no orientation is found.
        assertEquals(-1, ImageHeaders.getOrientation(parsers, new ByteArrayInputStream(png), pool));
    }
}
