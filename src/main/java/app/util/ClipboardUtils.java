/*
 * Returns the text of the first item in the primary clipboard clip. It returns "" when there is no
 * clipboard service, no clip, no items or no text.
 */
package app.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
	public static String getClipboardText(Context context) {
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if(null == clipboard) return "";
		if(!clipboard.hasPrimaryClip()) return "";
		
		if(clipboard.getPrimaryClip().getItemCount() <= 0) return "";
		
		CharSequence sClip = clipboard.getPrimaryClip().getItemAt(0).getText();

		if (!TextUtils.isEmpty(sClip)) {
			return sClip.toString();
		} else {
			return "";
		}
		
		
	}
}
