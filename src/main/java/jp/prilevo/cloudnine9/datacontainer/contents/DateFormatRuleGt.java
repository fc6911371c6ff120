/*
 * Matches a Long strictly greater than the rule's value, which is parsed with
 * StringUtil.parseLong.
 */
package jp.prilevo.cloudnine9.datacontainer.contents;

import java.io.Serializable;

import jp.prilevo.cloudnine9.utility.StringUtil;

public class DateFormatRuleGt extends DateFormatRule implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isMatchRule(Object value) {
		if (!StringUtil.isNull(this.getValue()) && value != null
				&& value instanceof Long) {
			long compValue = StringUtil.parseLong(getValue());
			Long longVal = (Long) value;
			// A missing value, non-Long input, or a parse result equal to StringUtil.INVALID_LONG
			// makes the rule fail.
			if (compValue != StringUtil.INVALID_LONG && longVal != null
					&& longVal.longValue() > compValue) {
				return true;
			}
		}
		return false;
	}
}
