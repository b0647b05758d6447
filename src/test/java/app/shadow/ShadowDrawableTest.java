/*
 * Checks how ShadowDrawable, built around a red ColorDrawable with the values 8, 4 and 4, reports
 * its padding and places its content on draw. It also checks how a larger corner radius grows the
 * padding.
 */
package app.shadow;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShadowDrawableTest {

    @Test
    public void leavesRoomForTheShadowAroundTheContent() {
        ColorDrawable content = new ColorDrawable(0xFFFF0000);
        ShadowDrawable shadow = new ShadowDrawable(RuntimeEnvironment.getApplication(), content, 8, 4, 4);
        Rect padding = new Rect();
        shadow.getPadding(padding);
        // Vertical padding (9) is 2 more than horizontal (7).
        assertEquals(new Rect(7, 9, 7, 9), padding);
        shadow.setBounds(0, 0, 100, 100);
        shadow.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Drawing into 100 by 100 insets the content by 4 and 6, less than the 7 and 9 padding
        // reported.
        assertEquals(new Rect(4, 6, 96, 94), content.getBounds());
        // A larger corner radius leaves more room at the corners.
        shadow.setCornerRadius(16);
        shadow.getPadding(padding);
        // Raising the corner radius to 16 adds 2 to every side: 7 becomes 9 and 9 becomes 11.
        assertEquals(new Rect(9, 11, 9, 11), padding);
    }
}
