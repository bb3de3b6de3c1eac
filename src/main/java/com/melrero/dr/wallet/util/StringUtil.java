/*
 * String helpers for quote escaping, keyed integer parsing, hiragana-to-katakana and
 * full-to-half-width kana conversion, and yen and number formatting through one shared
 * default-locale NumberFormat.
 */
package com.melrero.dr.wallet.util;

import com.melrero.dr.wallet.DrWalletApplication;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列系ユーティリティ。
 *
 */
public class StringUtil {

	/**
	 * 文中のシングルクォートをエスケープする。
	 */
	public static String escapeQuotes(String target) {
		if (target == null) return null;
		// Doubles each single quote, as SQL string literals require.
		return target.replaceAll("'", "''");
	}

	/**
	 * Application Contextから文字列を取得。
	 */
	public static String getString(int id) {
		return DrWalletApplication.getAppContext().getString(id);
	}

	/** True for a string of only whitespace (or none). */
	public static boolean isBlank(String value) {
		// A null value throws NullPointerException from trim.
		return value.trim().isEmpty();
	}

	/**
	 * 文字列から整数値を取得する。
	 *
	 * @param key 数値取得マッチに使用するキーを渡す。
	 */
	public static Integer parseKeyedInt(String value, String key) {

		// The key is a regex, not literal text, and the whole value must match. Key "id" with
		// "id-12" gives -12. A bad key throws PatternSyntaxException here, outside the try.
		Matcher match = Pattern.compile(key + "(\\-?\\d+)").matcher(value);
		try {
			if (match.matches()) {
				// An out-of-range number makes valueOf throw NumberFormatException, an
				// IllegalArgumentException, which the catch rethrows with the value.
				return Integer.valueOf(match.group(1));
			}
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Match failed. Invalid key: " + value);
		}
		throw new IllegalArgumentException();
	}

	/**
	 * 平仮名の文字列が含まれていたらカタカナに変換する
	 */
	public static String toKatakana(String kana) {
		// Hiragana and katakana blocks sit at a fixed distance, so adding it to any char from ぁ to
		// ん gives its katakana. Later chars such as ゔ stay unchanged.
		final int h2kDiff = (int)'ア' - (int)'あ';
		final char hiraganaStart = 'ぁ';
		final char hiraganaEnd = 'ん';

		StringBuffer sbuf = new StringBuffer(kana);
		for (int i = 0; i < sbuf.length(); i++) {
			int tmp = (int)sbuf.charAt(i);
			if (tmp >= (int)hiraganaStart && tmp <= (int)hiraganaEnd) {
				sbuf.setCharAt(i, (char)(tmp + h2kDiff));
			}
		}

		return sbuf.toString();
	}

	/**
	 * 数字の先頭に¥をつけて表示文字列に変換する。整数値のみ対応。
	 */
	public static String formatYen(int yen) {
		return "¥" + formatNumber(yen);
	}

	/**
	 * 数字にプラス/マイナスの符号と¥をつけて表示文字列に変換する。整数値のみ対応。
	 */
	public static String formatSignedYen(long yen) {
		if (yen > 0) {
			return "+¥" + formatNumber(yen);
		} else if (yen < 0) {
			return "-¥" + formatNumber(-yen);
		} else {
			// Zero is shown with ± rather than no sign.
			return "±¥" + formatNumber(yen);
		}
	}

	/**
	 * 日を表示文字列に変換する。
	 * @param dayOfMonth 日を表す数字（0始まり）。月末は-1、とする。
	 */
	public static String formatDayOfMonth(int dayOfMonth) {
		// Day numbers are 0-based, so 0 gives "1日". Only -1 means month end.
		if (dayOfMonth != -1) {
			return (dayOfMonth + 1) + "日";
		} else {
			return "月末";
		}
	}

	/**
	 * 数値をカンマ区切り表示文字列に変換する。整数値のみ対応。
	 */
	public static String formatNumber(int value) {
		return numberFormat.format(value);
	}
	public static String formatNumber(long value) {
		return numberFormat.format(value);
	}
	/**
	 * Created once with the default locale at class load, so grouping follows that locale, such as
	 * 1,234,567.
	 */
	public static NumberFormat numberFormat = NumberFormat.getNumberInstance();

	/**
	 * 文字を半角カタカナに変換。
	 *
	 * 領域外文字はそのまま返す
	 */
	public static String toHalfWidthChar(char targetChar) {
		// Looks up by code point distance from firstKana, so halfWidthKana must hold one entry per
		// code point in order. Voiced kana map to two-character strings.
		if (targetChar >= firstKana && targetChar <= lastKana) {
			return halfWidthKana[targetChar - firstKana];
		} else {
			return String.valueOf(targetChar);
		}
	}

	/**
	 * 文字列を半角カタカナに変換。
	 */
	public static String toHalfWidth(String targetString) {
		StringBuffer sbuf = new StringBuffer();
		for (int i=0; i < targetString.length(); i++) {
			// Voiced kana add two characters, so the result can be longer than the input.
			sbuf.append(toHalfWidthChar(targetString.charAt(i)));
		}
		return sbuf.toString();
	}

	public static final char[] katakanaChars = {
		'ァ','ア','ィ','イ','ゥ','ウ','ェ','エ','ォ','オ','カ','ガ','キ','ギ','ク','グ','ケ','ゲ','コ','ゴ','サ','ザ','シ','ジ','ス','ズ','セ','ゼ','ソ','ゾ','タ','ダ','チ','ヂ','ッ','ツ','ヅ','テ','デ','ト','ド','ナ','ニ','ヌ','ネ','ノ','ハ','バ','パ','ヒ','ビ','ピ','フ','ブ','プ','ヘ','ベ','ペ','ホ','ボ','ポ','マ','ミ','ム','メ','モ','ャ','ヤ','ュ','ユ','ョ','ヨ','ラ','リ','ル','レ','ロ','ヮ','ワ','ヰ','ヱ','ヲ','ン','ヴ','ヵ','ヶ'
	};
	public static final String[] halfWidthKana = {
		"ｧ","ｱ","ｨ","ｲ","ｩ","ｳ","ｪ","ｴ","ｫ","ｵ","ｶ","ｶﾞ","ｷ","ｷﾞ","ｸ","ｸﾞ","ｹ","ｹﾞ",
		"ｺ","ｺﾞ","ｻ","ｻﾞ","ｼ","ｼﾞ","ｽ","ｽﾞ","ｾ","ｾﾞ","ｿ","ｿﾞ","ﾀ","ﾀﾞ","ﾁ","ﾁﾞ",
		"ｯ","ﾂ","ﾂﾞ","ﾃ","ﾃﾞ","ﾄ","ﾄﾞ","ﾅ","ﾆ","ﾇ","ﾈ","ﾉ",
		"ﾊ","ﾊﾞ","ﾊﾟ","ﾋ","ﾋﾞ","ﾋﾟ","ﾌ","ﾌﾞ","ﾌﾟ","ﾍ","ﾍﾞ","ﾍﾟ","ﾎ","ﾎﾞ","ﾎﾟ",
		"ﾏ","ﾐ","ﾑ","ﾒ","ﾓ","ｬ","ﾔ","ｭ","ﾕ","ｮ","ﾖ",
		"ﾗ","ﾘ","ﾙ","ﾚ","ﾛ","ﾜ","ﾜ","ｲ","ｴ","ｦ","ﾝ","ｳﾞ","ｶ","ｹ"
	};
	/**
	 * Must stay below katakanaChars, because static fields are set up in textual order.
	 */
	public static final char firstKana = katakanaChars[0];
	public static final char lastKana = katakanaChars[katakanaChars.length - 1];
}
