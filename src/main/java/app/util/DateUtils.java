/*
 * Formats and parses dates with a new SimpleDateFormat for each call. format2 returns "" for a bad
 * pattern, and parse returns null for input it cannot parse.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/**
	 *  按指定格式格式化时间，格式非法时返回""
	 *  
	 * @param date
	 * @param format
	 * @return
	 */
	public static final String format2(Date date, String format){
		try {
			SimpleDateFormat df = new SimpleDateFormat(format);
			return df.format(date);
		} catch (IllegalArgumentException e) {
			System.out.println("format string Illegal:"+format);
			return "";
		}
	}

	/**
	 *  转换时间的格式为Date类型
	 *  
	 * @param value
	 * @param format
	 * @return 转换后的Date类型，转换失败时返回null
	 */
	public static final Date parse(String value, String format){
		SimpleDateFormat dataFormat = new SimpleDateFormat(format);
		// 为null时自动转为"",
		value = value==null? "": value.trim();
		try {
			return dataFormat.parse(value);
		} catch (ParseException e) {
		} catch (IllegalArgumentException e) {
			System.out.println("format string Illegal:"+format);
		}
		return null;
	}
}
