/*
 * Gives each Target lifecycle and load callback an empty body, so subclasses supply only the
 * request, size and resource methods.
 */
package image.target;

import android.graphics.drawable.Drawable;

@Deprecated
public abstract class LegacyTarget<T> implements Target<T>
{
	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
	}

	@Override
	public void onLoadFailed(Drawable errorDrawable)
	{
	}

	@Override
	public void onLoadStarted(Drawable placeholderDrawable)
	{
	}

	@Override
	public void onLoadCleared(Drawable placeholderDrawable)
	{
	}
}
