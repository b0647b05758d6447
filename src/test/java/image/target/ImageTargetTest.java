/*
 * Drives DrawableImageTarget through its load callbacks on a plain ImageView and checks which
 * drawable the view shows after each one, then checks how targets report their size. The
 * ColorDrawables are told apart only by identity, since every check uses assertSame, so their
 * colour ints do not matter. The size test gets an unmeasured view target's size and a
 * SizedTarget's fixed size through the same SizeReadyCallback, and expects a zero width to be
 * refused in the constructor.
 */
package image.target;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageTargetTest {

    @Test
    public void showsPlaceholderResourceAndErrorInTurn() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        DrawableImageTarget target = new DrawableImageTarget(view);
        Drawable placeholder = new ColorDrawable(1), red = new ColorDrawable(2), error = new ColorDrawable(3);
        // Starting a load shows the placeholder passed in.
        target.onLoadStarted(placeholder);
        assertSame(placeholder, view.getDrawable());
        target.onResourceReady(red, null);
        assertSame(red, view.getDrawable());
        // A callback that shows the resource itself leaves the view to it.
        target.onResourceReady(new ColorDrawable(4), (resource, adapter) -> true);
        assertSame(red, view.getDrawable());
        // A failed load replaces whatever is shown with the error drawable.
        target.onLoadFailed(error);
        assertSame(error, view.getDrawable());
        // An animated resource stops when its request is cleared.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(5), 100);
        animation.addFrame(new ColorDrawable(6), 100);
        target.onResourceReady(animation, null);
        // Setting an AnimationDrawable as the resource is expected to start it.
        assertTrue(animation.isRunning());
        // Clearing shows the drawable passed to onLoadCleared and stops the running animation.
        target.onLoadCleared(placeholder);
        assertSame(placeholder, view.getDrawable());
        assertFalse(animation.isRunning());
    }

    @Test
    public void sizesComeFromTheViewOrTheConstructor() {
        int[] size = new int[2];
        SizeReadyCallback cb = (w, h) -> { size[0] = w; size[1] = h; };
        new DrawableImageTarget(new ImageView(RuntimeEnvironment.getApplication())).getSize(cb);
        // An ImageView never laid out reports Integer.MIN_VALUE for both sides, as the test
        // expects.
        assertArrayEquals(new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE}, size);
        // Anonymous subclass only to make SizedTarget concrete; its callbacks do nothing, and only
        // getSize is under test.
        new SizedTarget<Drawable>(100, 50) {
            @Override
            public void onLoadStarted(Drawable placeholder) {}

            @Override
            public void onResourceReady(Drawable resource, transition.ResourceCallback<? super Drawable> transition) {}
        }.getSize(cb);
        assertArrayEquals(new int[]{100, 50}, size);
        try {
            // A zero width is refused in the constructor, so the object is never built and the
            // AssertionError line is not reached.
            new SizedTarget<Drawable>(0, 5) {
                @Override
                public void onLoadStarted(Drawable placeholder) {}

                @Override
                public void onResourceReady(Drawable resource, transition.ResourceCallback<? super Drawable> transition) {}
            };
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("width: 0"));
        }
    }
}
