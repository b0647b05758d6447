package app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns a Base64 image text (plain, or a "data:image/...;base64," URI) into a Bitmap.
 */
public class CaptchaDecoder {

    /**
     * Returns null when the text is empty or does not hold an image.
     */
    public static Bitmap decode(String base64Image) {
        if (base64Image == null || base64Image.isEmpty()) {
            return null;
        }
        String data = base64Image;
        // A data URI carries the Base64 part after its first comma.
        if (data.startsWith("data:") && data.indexOf(',') > 0) {
            data = data.substring(data.indexOf(',') + 1);
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
