package image.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import transition.ResourceCallback;

/**
 * A base {@link Target} for displaying resources in {@link ImageView}s.
 *
 * @param <Z> The type of resource that this target will display.
 */
public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements ResourceCallback.ReadyListener
{
	private Animatable animatable;
	
	public ImageViewTarget(ImageView view)
	{
		super(view);
	}
	
	/**
	 * Sets the given {@link Drawable} on the view using {@link ImageView#setImageDrawable(Drawable)}.
	 *
	 * @param drawable The {@link android.graphics.drawable.Drawable} to display in the view.
	 */
	public void setDrawable(Drawable drawable)
	{
		view.setImageDrawable(drawable);
	}
	
	/**
	 * Sets the given {@link Z} on the view (and any other view specific wrapper logic surrounding
	 * setting the {@link Z}).
	 *
	 * @param resource The resource to display in the view.
	 */
	protected abstract void setResource(Z resource);
	
	private void maybeStartAnimation(Z resource)
	{
		if (resource instanceof Animatable)
		{
			animatable = (Animatable) resource;
			animatable.start();
		}
		else
		{
			// Cleared for non-animatable resources, so onStart does not restart an animation that
			// is no longer shown.
			animatable = null;
		}
	}
	
	private void updateResource(Z resource)
	{
		setResource(resource);
		maybeStartAnimation(resource);
	}
	
	@Override
	public void onResourceReady(Z resource, ResourceCallback<? super Z> transition)
	{
		// A null transition, or one whose apply returns false, means the resource is set here.
		// Otherwise the transition displays it and only the animation is started.
		if (transition == null || !transition.apply(resource, this))
		{
			updateResource(resource);
		}
		else
		{
			maybeStartAnimation(resource);
		}
	}
	
	@Override
	public void onStart()
	{
		if (animatable != null)
		{
			animatable.start();
		}
	}
	
	@Override
	public void onStop()
	{
		if (animatable != null)
		{
			animatable.stop();
		}
	}
	
	@Override
	public void onLoadFailed(Drawable errorDrawable)
	{
		super.onLoadFailed(errorDrawable);
		// Clears the resource and the animation reference first; the error drawable then replaces
		// the null on the view.
		updateResource(null);
		setDrawable(errorDrawable);
	}
	
	@Override
	public void onLoadCleared(Drawable placeholder)
	{
		super.onLoadCleared(placeholder);
		if (animatable != null)
		{
			animatable.stop();
		}
		updateResource(null);
		setDrawable(placeholder);
	}
	
	@Override
	public void onLoadStarted(Drawable placeholder)
	{
		super.onLoadStarted(placeholder);
		if (animatable != null)
		{
			// Stops the running animation before its resource is replaced by the placeholder.
			animatable.stop();
		}
		updateResource(null);
		setDrawable(placeholder);
	}
}
