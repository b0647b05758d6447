package image.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A {@link Target} for converting {@link Bitmap}s from a resource to be displayed in {@link
 * ImageView}s.
 */
public class BitmapImageTarget extends ImageViewTarget<Bitmap>
{
	public BitmapImageTarget(ImageView view)
	{
		super(view);
	}

	/**
	 * Sets the current {@link Bitmap} on the view.
	 *
	 * @param resource The bitmap to display.
	 */
	@Override
	protected void setResource(Bitmap resource)
	{
		// Receives null from ImageViewTarget when a load starts, fails or is cleared.
		view.setImageBitmap(resource);
	}
}
