/*
 * A Robolectric test with native graphics checks BitmapUtil.applyMask. A 40×40 red source is
 * scaled to the 20×20 mask, keeps its colour only where the mask is opaque, and a null mask
 * returns the source itself.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void scalesToTheMaskAndKeepsOnlyItsOpaquePart() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A new bitmap is fully transparent, so only pixel (10,10) of the mask is opaque and pixel
        // (0,0) must come out with alpha 0.
        mask.setPixel(10, 10, Color.BLACK);
        Bitmap out = BitmapUtil.applyMask(src, mask);
        assertEquals(20, out.getWidth());
        assertEquals(Color.RED, out.getPixel(10, 10));
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        assertSame(src, BitmapUtil.applyMask(src, null));
    }
}
