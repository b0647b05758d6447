/*
 * A Target whose size is fixed when it is constructed and reported straight back to any
 * SizeReadyCallback. Its lifecycle and load hooks are empty, and the request is simply stored.
 */
package image.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.util.Util;
import request.Request;

public abstract class SizedTarget<R> implements Target<R>
{
	private final int width;
	private final int height;
	private Request request;
	
	public SizedTarget()
	{
		// The no-argument form passes Integer.MIN_VALUE for both dimensions, which must pass
		// isValidDimensions as the original-size marker.
		this(Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	public SizedTarget(int width, int height)
	{
		if (!Util.isValidDimensions(width, height))
		{
			throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
					+ " width: " + width + " and height: " + height);
		}
		this.width = width;
		this.height = height;
	}
	
	@Override
	public final void getSize(SizeReadyCallback cb)
	{
		cb.onSizeReady(width, height);
	}
	
	@Override
	public void onLoadCleared(Drawable placeholder)
	{
	}
	
	@Override
	public void onLoadFailed(Drawable placeholder)
	{
	}
	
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
	public final void setRequest(Request request)
	{
		this.request = request;
	}
	
	@Override
	public final Request getRequest()
	{
		return request;
	}
	
	/**
	 * There is nothing to remove, because getSize answers at once and never keeps the callback.
	 */
	@Override
	public final void removeSizeCallback(SizeReadyCallback cb)
	{
	
	}
}
