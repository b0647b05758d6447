package transition;

import android.graphics.drawable.Drawable;

/**
 * Shows a resource in a target in its own way, e.g. with a fade.
 *
 * @param <R> The type of resource shown.
 */
public interface ResourceCallback<R>
{
	/**
	 * @return true if the resource was shown through adapter, false if the target must set it itself.
	 */
	boolean apply(R resource, ReadyListener adapter);
	
	/**
	 * The target side that a ResourceCallback draws into.
	 */
	interface ReadyListener
	{
		void setDrawable(Drawable drawable);
	}
}
