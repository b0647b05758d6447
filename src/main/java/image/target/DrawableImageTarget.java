package image.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A {@link Target} for converting {@link Drawable}s from a resource to be displayed in {@link
 * ImageView}s.
 */
public class DrawableImageTarget extends ImageViewTarget<Drawable>
{
	public DrawableImageTarget(ImageView view)
	{
		super(view);
	}
	
	/**
	 * Sets the current {@link Drawable} on the view.
	 *
	 * @param resource The drawable to display.
	 */
	@Override
	protected void setResource(Drawable resource)
	{
		// Receives null from ImageViewTarget when a load starts, fails or is cleared.
		view.setImageDrawable(resource);
	}
}
