package app.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Han character becomes a PINYIN token whose target is its first
 * reading without tone (e.g. "李" gives "li"), every other character an OTHER token of itself.
 */
public class ContactFragment {

	private static final ContactFragment instance = new ContactFragment();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static ContactFragment getInstance() {
		return instance;
	}

	private ContactFragment() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public ArrayList<Token> getTokens(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// a character pinyin4j cannot format stays an OTHER token
			}
			tokens.add(readings != null && readings.length > 0
					? new Token(Token.PINYIN, String.valueOf(c), readings[0])
					: new Token(Token.OTHER, String.valueOf(c), String.valueOf(c)));
		}
		return tokens;
	}

	public static class Token {
		public static final int PINYIN = 2;
		public static final int OTHER = 3;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}
}
