package imageutil;

public final class Util
{
	private Util()
	{
	}
	
	/**
	 * True if width and height are each either > 0 or Integer.MIN_VALUE (the original size).
	 */
	public static boolean isValidDimensions(int width, int height)
	{
		return com.bumptech.glide.util.Util.isValidDimensions(width, height);
	}
}
