package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtil {

	/**
	 * Scales src to the size of mask and keeps only the parts where mask is opaque, e.g. a round
	 * avatar. Without a mask (a drawable that is no bitmap decodes to null) src comes back as is.
	 */
	public static Bitmap applyMask(Bitmap src, Bitmap mask) {
		if (mask == null) {
			return src;
		}
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(Bitmap.createScaledBitmap(src, mask.getWidth(), mask.getHeight(), true), 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		return result;
	}
}
