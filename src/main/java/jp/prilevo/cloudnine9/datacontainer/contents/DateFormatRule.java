/*
 * Base for date rules that hold a comparison value and a date pattern, both set through
 * setAttribute, and turn dates into text in two ways. format renders one millisecond Long with
 * SimpleDateFormat. timeFormat treats the pattern as a template instead, replacing single letters
 * with the difference between two instants. Subclasses add isMatchRule, which compares input
 * against value.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.prilevo.cloudnine9.utility.DateUtil;
import jp.prilevo.cloudnine9.utility.StringUtil;

public abstract class DateFormatRule extends FormatRule implements Serializable {
	private static final long serialVersionUID = 1L;
	public String value;
	public String format;

	/**
	 * Template letters for timeFormat: upper case gives the total of that unit, and lower case
	 * gives what is left after the next larger unit.
	 */
	private static final String REMAIN_TOTAL_SECOND = "S";
	private static final String REMAIN_TOTAL_MINUTE = "I";
	private static final String REMAIN_TOTAL_HOUR = "H";
	private static final String REMAIN_TOTAL_DAY = "D";
	private static final String REMAIN_TOTAL_MONTH = "M";
	private static final String REMAIN_SECOND = "s";
	private static final String REMAIN_MINUTE = "i";
	private static final String REMAIN_HOUR = "h";
	private static final String REMAIN_DAY = "d";
	private static final String REMAIN_MONTH = "m";
	private static final String REMAIN_YEAR = "Y";
	
	/**
	 * Returns null when no pattern is set or the input is not a Long. Returns an empty string,
	 * after logging the pattern, when SimpleDateFormat rejects it.
	 */
	@Override
	public String format(Object value) {
		if (!StringUtil.isNull(this.getFormat()) && value != null
				&& value instanceof Long) {
			Long date = (Long) value;
			try {
				return (new SimpleDateFormat(getFormat())).format(date);
			} catch (Exception e) {

				Log.e(this.getClass().getSimpleName(),
						String.format("<label type=\"time\" mode=\"normal\">日付のフォーマットが正しくありません。(%s)",
									  getFormat()));
				return "";
			}
		}
		return null;
	}

	 /**
	  * 利用可能なフォーマット変数を利用することのできるフォーマッタ
	  * @param ms1 日付ミリ秒値(始点)
	  * @param ms2 日付ミリ秒値(終点)
	  * @return フォーマット変数が差異値で置換された文字列
	  */
	public String timeFormat(Long ms1, Long ms2){
		String format = this.getFormat();

		// When either instant or the pattern is missing, the raw pattern, possibly null, is
		// returned unchanged.
		if (ms1 != null && ms2 != null && !StringUtil.isNull(format)){

			// Each replace swaps every occurrence of its letter, including letters inside literal
			// text in the pattern.
			int diffYear = DateUtil.calcDiffYear( ms1, ms2);
			format = format.replace(REMAIN_YEAR, String.valueOf(diffYear));
			int diffMonth = DateUtil.calcDiffMonth( ms1, ms2);
			format = format.replace(REMAIN_TOTAL_MONTH, String.valueOf(diffMonth));
			// Months left after whole years: for example, 14 months with 1 year gives m = 2.
			format = format.replace(REMAIN_MONTH, String.valueOf(diffMonth-(diffYear*12)));

			int diffDay = DateUtil.calcDiffDay( ms1, ms2);
			format = format.replace(REMAIN_TOTAL_DAY, String.valueOf(diffDay));

			// Leftover days are counted from ms1 moved forward by the whole months, so d does not
			// repeat the total day count.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ms1);
			cal.add(Calendar.MONTH, diffMonth);
			long ms1AfterMonths = cal.getTimeInMillis();

			format = format.replace(REMAIN_DAY, String.valueOf(DateUtil.calcDiffDay( ms1AfterMonths, ms2)));

			int diffHour = DateUtil.calcDiffHour( ms1, ms2);
			format = format.replace(REMAIN_TOTAL_HOUR, String.valueOf(diffHour));
			// For example, 50 total hours with 2 total days gives h = 2. Minutes and seconds below
			// follow the same pattern against the next larger total.
			format = format.replace(REMAIN_HOUR, String.valueOf( diffHour- ( diffDay * 24 ) ));

			int diffMinute = DateUtil.calcDiffMinute( ms1, ms2);
			format = format.replace(REMAIN_TOTAL_MINUTE, String.valueOf(diffMinute));
			format = format.replace(REMAIN_MINUTE, String.valueOf( diffMinute - ( diffHour * 60 ) ));

			int diffSecond = DateUtil.calcDiffSecond( ms1, ms2);
			format = format.replace(REMAIN_TOTAL_SECOND, String.valueOf( diffSecond ));
			format = format.replace(REMAIN_SECOND, String.valueOf( diffSecond - ( diffMinute * 60 ) ));
		}
		return format;
	}

	public String getValue() {
		return this.value;
	}

	public String getFormat() {
		return this.format;
	}

	@Override
	public void setAttribute(String name, String value) {
		if(name.equals("value")){
			this.value = value;
		}else if(name.equals("format")){
			this.format = value;
		}
	}
}
