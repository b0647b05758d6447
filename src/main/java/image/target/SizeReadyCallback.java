package image.target;

/**
 * A callback that receives the size of a {@link Target}.
 */
public interface SizeReadyCallback
{
	/**
	 * Called with the size of the {@link Target}.
	 *
	 * @param width  The width in pixels.
	 * @param height The height in pixels.
	 */
	void onSizeReady(int width, int height);
}
