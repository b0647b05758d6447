package drawable;

import android.graphics.drawable.Drawable;

/**
 * A drawable that draws another one and passes its state changes on to it.
 */
public class DrawableWrapper extends androidx.appcompat.graphics.drawable.DrawableWrapper {

    public DrawableWrapper(Drawable drawable) {
        super(drawable);
    }
}
