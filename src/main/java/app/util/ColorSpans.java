/*
 * Builds spannable copies of a string with one part colored: either a given suffix, if the text
 * ends with it, or the first occurrence of a substring. Otherwise the text comes back uncolored.
 */
package app.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class ColorSpans {

	public static SpannableStringBuilder colorSuffix(String text, String suffix, int color){
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(text);
		if( text.endsWith(suffix) ) {
			// SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the span's end also takes the
			// color; with suffix "5" in "Total 5", the span covers 6 to 7.
			style.setSpan(new ForegroundColorSpan(color), text.length() - suffix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;
	}
	
	public static SpannableStringBuilder colorFirstMatch(String text, String match, int color) {
		int at = text.indexOf(match);
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(text);
		if( at >= 0 ) {
			style.setSpan(new ForegroundColorSpan(color), at, at + match.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;
	}
}
