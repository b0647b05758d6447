package image.target;

import android.view.View;

import request.Request;

/**
 * A target that shows its resource in a view; the size it reports is the view's laid-out size.
 */
public abstract class ViewTarget<T extends View, Z> extends LegacyTarget<Z>
{
	protected final T view;
	private Request request;
	
	public ViewTarget(T view)
	{
		this.view = view;
	}
	
	/**
	 * Reports the view's width and height, each Integer.MIN_VALUE (original size) while it is 0.
	 */
	@Override
	public void getSize(SizeReadyCallback cb)
	{
		int width = view.getWidth();
		int height = view.getHeight();
		cb.onSizeReady(width > 0 ? width : Integer.MIN_VALUE, height > 0 ? height : Integer.MIN_VALUE);
	}
	
	@Override
	public void removeSizeCallback(SizeReadyCallback cb)
	{
	}
	
	@Override
	public void setRequest(Request request)
	{
		this.request = request;
	}
	
	@Override
	public Request getRequest()
	{
		return request;
	}
}
