package jp.prilevo.cloudnine9.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * -99999 is the failure marker, so the text "-99999" cannot be told apart from a failed parse
	 * in any tryParse method.
	 */
	public static final int INVALID_INT = -99999;
	public static final long INVALID_LONG = -99999;
	public static final double INVALID_DOUBLE = -99999;

	private StringUtil() {}

	/**
	 * <p>nullもしくは空文字列であるかを判定します。</p>
	 * @param val 判定対象文字列
	 * @return trueは対象文字列がnullもしくは空文字列
	 */
	public static boolean isNull(String val) {
		return (val == null || val.length() == 0);
	}
	
	/**
	 * <p>非nullもしくは非空文字列であるかを判定します。</p>
	 * @param val 判定対象文字列
	 * @return trueは対象文字列が非nullもしくは非空文字列
	 */
	public static boolean isNotNull(String val) {
		return ((val != null) && (val.length() != 0));
	}

	
	/**
	 * <p>nullを許容する文字列比較が可能です。</p>
	 * @param a {@link StringUtil#isNotNull(String) }を考慮し文字列比較が行われます。
	 * @param b {@link StringUtil#isNotNull(String) }を考慮し文字列比較が行われます。	 
	 * @return trueは a = b の様な値の比較を行います。
	 */
	public static boolean nullProofEquals(String a,String b) {
		// どちらか一方がnullで片方がnullじゃない場合
		if(((a == null)&&(b != null)) || ((a != null)&&(b == null))) {
			return false;
		}
		
		// どちらもnullの場合
		if((a == null)&&(b == null)) return true;
		
		// どちらもnullじゃない場合
		return (a.equals(b))?true:false;
	}
	
	
	/**
	 * <p>与えられた文字列をintに変換した結果を返します。<br />
	 *    変換に失敗した場合、引数として渡された二つ目の文字列(s2)をintに変換した結果を返します。<br />
	 *    (どちらも変換が失敗した場合[{@link StringUtil#INVALID_INT}]を返します。)</p>
	 * @param s1
	 * @param s2
	 * @return 
	 */
	public static int tryParseInt(final String s1,final String s2) {
		// Because of the marker, an s1 of "-99999" falls through to parsing s2.
		int ret = parseInt(s1);
		if(ret != StringUtil.INVALID_INT) return ret;
		else return parseInt(s2);
	}

	/**
	 * <p>与えられた文字列をintに変換した結果を返します。<br />
	 *    変換に失敗した場合、引数として渡された別のintを返します。<br />
	 * </p>
	 * @param s1
	 * @param i1
	 * @return
	 */
	public static int tryParseInt(final String s1,final int i1) {
		int ret = parseInt(s1);
		if(ret != StringUtil.INVALID_INT) {
			return ret;
		}else {
			
			return i1;
		}
	}

	
	/**
	 * 与えられた文字列をintに変換する。
	 * 変換に失敗した場合は {@link StringUtil#INVALID_INT} を返す。
	 * @param s
	 * @return
	 */
	public static int parseInt(final String s) {
		// Null and empty strings fail before Integer.parseInt is called. Out-of-range text such as
		// "2147483648" also yields INVALID_INT.
		if(isNull(s))return INVALID_INT;
		
		try {
			return Integer.parseInt(s);
		}catch(Exception e) {
			return INVALID_INT;
		}
	}

	/**
	 * 与えられた二つの文字列をdoubleに変換する。
	 * 先頭の文字列の変換に失敗した場合は、二つ目の文字列の変換を行う。
	 * 両方の変換に失敗した場合は {@link StringUtil#INVALID_DOUBLE} を返す。
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static double tryParseDouble(final String s1, final String s2) {
		double ret = parseDouble(s1);
		if(ret != INVALID_DOUBLE) return ret;
		else return parseDouble(s2);
	}

	/**
	 * 与えられた二つの文字列をdoubleに変換する。
	 * 先頭の文字列の変換に失敗した場合は、二つ目の数値を返す。
	 * @param s1
	 * @param d1
	 * @return
	 */
	public static double tryParseDouble(final String s1, final double d1) {
		double ret = parseDouble(s1);
		if(ret != INVALID_DOUBLE) return ret;
		else return d1;
	}

	/**
	 * 与えられた文字列をdoubleに変換する。
	 * 変換に失敗した場合は {@link StringUtil#INVALID_DOUBLE} を返す。
	 * @param s
	 * @return doubleとしてパースができたばあいそのdouble値。<br/>
	 * 失敗した場合は、{@link StringUtil#INVALID_DOUBLE}<br/>
	 * 
	 */
	public static double parseDouble(final String s) {
		// Only NumberFormatException is caught, because isNull has already screened out null.
		if(isNull(s))return INVALID_DOUBLE;
		try {
			return Double.parseDouble(s);
		}catch(NumberFormatException e) {
			return StringUtil.INVALID_DOUBLE;
		}
	}

	
	 
	/**
	 * <p>与えられた文字列をlongに変換した結果を返します。<br />
	 *    変換に失敗した場合は　「 {@value #INVALID_LONG}」が返されます。</p>
	 * @param s
	 * @return
	 */
	public static long parseLong(final String s) {
		if(isNull(s)) return StringUtil.INVALID_LONG;
		long ret = StringUtil.INVALID_LONG;
		try {
			ret = Long.parseLong(s);
		}catch(NumberFormatException e) {
		}
		return ret;
	}
	
	/**
	 * <p>与えられた二つの文字列の先頭の文字列をlongに変換した結果をを返します。<br />
	 *    変換に失敗した場合は、二つ目に与えられた文字列をlongに変換した結果を返します。<br />
	 *    ( 失敗した場合は、「 {@value #INVALID_LONG}」が返されます。</p>
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static long tryParseLong(final String s1, final String s2) {
		long ret = parseLong(s1);
		if(ret != INVALID_LONG)	return ret;
		else return parseLong(s2);
	}

	/**
	 * 与えられた文字列をlongに変換した結果を返す
	 * 変換に失敗した場合、引数として渡されたlongを返す。
	 * @param s1
	 * @param l1
	 * @return
	 */
	public static long tryParseLong(final String s1, final long l1) {
		long ret = parseLong(s1);
		if(ret != INVALID_LONG)
			return ret;
		else
			return l1;
	}
	
	
	/**
	 * Returns null for null or empty input. If the whole string matches, the result is a
	 * one-element list holding targetWord; otherwise it holds every non-overlapping match in
	 * order.
	 */
	public static List<String> pickupMatchWord(String targetWord,String pattern) {
		if(isNull(targetWord) || isNull(pattern))return null;
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(targetWord);
		if(m.matches()) {
			list.add(targetWord);
			return list;
		}
		// The reset makes find start again from index 0 after the matches() attempt.
		m.reset();
		while(m.find()) {
			list.add(targetWord.substring(m.start(),m.end()));
		}
		return list;
	}
	
	public static final float INVALID_FLOAT = -99999;
	/**
	 * 与えられた文字列をFloatに変換します。
	 * 変換の失敗時は{@link StringUtil#INVALID_FLOAT}が返されます。
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static float tryParseFloat(String s1,String s2) {
		float ret = parseFloat(s1);
		if(ret != INVALID_FLOAT) return ret;
		return parseFloat(s2);
	}
	
	/**
	 * 与えられた文字列をFloatに変換します。
	 * 変換の失敗時は引数として渡されたf1が返されます。
	 * @param s1
	 * @param f1
	 * @return
	 */
	public static float tryParseFloat(String s1,float f1) {
		float ret = parseFloat(s1);
		return ((ret == INVALID_FLOAT)?f1:ret);
	}
	
	
	/**
	 * 与えられた文字列をFloat値へ変換します。
	 * 変換に失敗した場合は、{@link StringUtil#INVALID_FLOAT}が返されます。
	 * <p>これ利用する際の注意</p>
	 * <ul>
	 * <li>-0.00の形式に対応しています</li>
	 * <li>-99999など数字の表記をされている場合、負号があってもなくても、ちゃんとパースされます</li>
	 * <li>指数表記は対応できていません。</li>
	 * </ul>
	 * 
	 * @param s
	 * @return
	 */
	public static float parseFloat(String s) {
		// Hand-written parser that accepts an optional leading sign, digits and at most one '.',
		// with no exponent. Any other character returns INVALID_FLOAT.
		if(s==null)return INVALID_FLOAT;
		int len = s.length();
		if(len == 0) return INVALID_FLOAT;
		
		float lv = 0; //読み取り中の値を格納(小数点以降は小数部)
		float rv = 0; //小数点の出現時に小数点以上の値を退避
		int t = 0;  // 小数点のポジション(小数点以降の数をカウント)
		int sg = +1;// 1:+1 2:-1 を格納
		
		char c;
		for(int i = 0;i<len;i++) {
			c = s.charAt(i);
			if((i == 0) && ((c == '-') || (c == '+'))) {
				// A lone sign has no number to parse.
				if(len == 1) return INVALID_FLOAT;
				sg = ((c == '-')? -1:+1);
			}else if(c == '.') {
				// A leading '.' or a second '.' is rejected, so ".5" and "1.2.3" both fail, while
				// "-.5" is accepted.
				if((i == 0)||(t > 0)) return INVALID_FLOAT;
				t = 1;
				rv = lv;
				lv = 0;
			}else if((c>='0')&&(c<='9')){
				if(t>0) {
					// Each fractional digit is divided by 10^t, where t counts decimal places. For
					// "1.25", this adds 0.2 and then 0.05.
					lv += (float)(c-'0')/Math.pow(10,t);t++;
				}else {
					lv *= 10;lv += c-'0';
				}
			}else {
				return INVALID_FLOAT;
			}
		}
		// For "-3.5": rv=3, lv=0.5 and sg=-1, giving -3.5.
		return ((rv > 0)? lv+rv:lv) * sg;
	}
}
