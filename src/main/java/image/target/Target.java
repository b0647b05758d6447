package image.target;

import android.graphics.drawable.Drawable;

import lifecycle.LifecycleListener;
import request.Request;
import transition.ResourceCallback;

public interface Target<R> extends LifecycleListener
{
	/**
	 * Sets the {@link Request} of this target.
	 *
	 * @param request The request to store.
	 */
	void setRequest(Request request);
	
	/**
	 * Optional and may be null.
	 *
	 * @return The request that was set.
	 */
	Request getRequest();
	
	/**
	 * Implementations may call cb synchronously, as SizedTarget does.
	 */
	void getSize(SizeReadyCallback cb);
	
	void removeSizeCallback(SizeReadyCallback cb);
	
	/**
	 * 加载失败 显示错误图片
	 */
	void onLoadFailed(Drawable errorDrawable);
	
	void onLoadStarted(Drawable placeholderDrawable);
	
	void onLoadCleared(Drawable placeholderDrawable);
	
	/**
	 * transition may be null, and ImageViewTarget then sets the resource directly.
	 */
	void onResourceReady(R resource, ResourceCallback<? super R> transition);
}
