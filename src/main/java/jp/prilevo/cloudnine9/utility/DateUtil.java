package jp.prilevo.cloudnine9.utility;

import java.util.Calendar;

/**
 * 日時関係ユーティリティ
 */
public class DateUtil {

    /**
     * コンストラクタ
     */
    private DateUtil() {
    }

    /**
     * 年の差分値を計算する<br />
     * 例1) calcDiffYear(2015/08/12 00:00:00, 2016/08/12 00:00:00) = 1
     * 例2) calcDiffYear(2016/08/12 00:00:00, 2015/08/11 00:00:00) = -1
     * 例3) calcDiffYear(2015/08/12 00:00:00, 2016/08/11 00:00:00) = 0
     *
     * @param earlierTime 比較する(より早い日時)
     * @param laterTime 比較する(より遅い日時)
     * @return 差分値、年が大きいほど大きい値となる 例：2016 - 2017 = -1、2017 - 2016 = 1
     */
    public static int calcDiffYear(long earlierTime, long laterTime) {
        // Calendar is used because years vary in length; fixed-millisecond division would drift
        // across leap years.
        Calendar earlierCal = Calendar.getInstance();
        earlierCal.setTimeInMillis(earlierTime);
        Calendar laterCal = Calendar.getInstance();
        laterCal.setTimeInMillis(laterTime);

        int result = 0;
        // Counts whole years by stepping one year at a time until the start passes the end; only
        // completed years count. Each step is taken from the start itself, so a start on 02/29
        // does not drift to 02/28.
        if (earlierCal.compareTo(laterCal) < 0) {
            // The first step is taken before the loop so the count only grows once a full year
            // fits. Example: 2015/08/12 to 2016/08/11 gives 0.
            earlierCal.add(Calendar.YEAR, 1);
            while (earlierCal.compareTo(laterCal) <= 0) {
                result++;
                earlierCal.setTimeInMillis(earlierTime);
                earlierCal.add(Calendar.YEAR, result + 1);
            }
        } else {
            // Covers equal times too: stepping back one year is already earlier than an equal end,
            // so the result stays 0.
            earlierCal.add(Calendar.YEAR, -1);
            // Counts backwards until the start is before the end, so a whole year back counts as
            // -1 as it does forward. Example: 2016/08/12 to 2015/08/12 gives -1.
            while (earlierCal.compareTo(laterCal) >= 0) {
                result--;
                earlierCal.setTimeInMillis(earlierTime);
                earlierCal.add(Calendar.YEAR, result - 1);
            }
        }
        return result;
    }

    /**
     * 月の差分値を計算する<br />
     * 例1) calcDiffMonth(2015/08/12 00:00:00, 2015/09/12 00:00:00) = 1
     * 例2) calcDiffMonth(2015/09/12 00:00:00, 2015/08/11 00:00:00) = -1
     * 例3) calcDiffMonth(2015/08/12 00:00:00, 2015/09/11 00:00:00) = 0
     *
     * @param earlierTime 比較する(より早い日時)
     * @param laterTime 比較する(より遅い日時)
     * @return 差分値、月が大きいほど大きい値となる。INT_MIN〜INT_MAX
     * 例:7月 - 8月 = -1、8月 - 7月 = 1
     */
    public static int calcDiffMonth(long earlierTime, long laterTime) {
        // Same stepping scheme as calcDiffYear, applied to months. The loop runs once per month,
        // so very large spans are slow.
        Calendar earlierCal = Calendar.getInstance();
        earlierCal.setTimeInMillis(earlierTime);
        Calendar laterCal = Calendar.getInstance();
        laterCal.setTimeInMillis(laterTime);

        int result = 0;
        // Example: 2015/08/12 to 2015/09/11 gives 0 because the first month step lands after the
        // end date.
        // Each step is taken from the start itself, so a start on the 31st does not drift to the
        // 28th: 01/31 to 03/30 gives 1.
        if (earlierCal.compareTo(laterCal) < 0) {
            earlierCal.add(Calendar.MONTH, 1);
            while (earlierCal.compareTo(laterCal) <= 0) {
                result++;
                earlierCal.setTimeInMillis(earlierTime);
                earlierCal.add(Calendar.MONTH, result + 1);
            }
        } else {
            earlierCal.add(Calendar.MONTH, -1);
            while (earlierCal.compareTo(laterCal) >= 0) {
                result--;
                earlierCal.setTimeInMillis(earlierTime);
                earlierCal.add(Calendar.MONTH, result - 1);
            }
        }
        return result;
    }

    /**
     * 日の差分値を計算する<br/>
     *
     * @param earlierTime 比較する日時
     * @param laterTime 比較する日時
     * @return 差分値(後 - 前)
     */
    public static int calcDiffDay(long earlierTime, long laterTime) {
        // Counts fixed 24-hour days, so daylight-saving shifts are not considered. Division
        // truncates toward zero, so -1.5 days gives -1.
        return (int) ((laterTime - earlierTime) / 1000 / 60 / 60 / 24);
    }

    /**
     * 時間の差分値を計算する<br/>
     *
     * @param earlierTime 比較する日時
     * @param laterTime 比較する日時
     * @return 差分値(後 - 前)
     */
    public static int calcDiffHour(long earlierTime, long laterTime) {
        // Truncates toward zero. Casting to int overflows for spans beyond about 245,000 years.
        return (int) ((laterTime - earlierTime) / 1000 / 60 / 60);
    }

    /**
     * 分の差分値を計算する<br/>
     *
     * @param earlierTime 比較する日時
     * @param laterTime 比較する日時
     * @return 差分値(後 - 前)
     */
    public static int calcDiffMinute(long earlierTime, long laterTime) {
        return (int) ((laterTime - earlierTime) / 1000 / 60);
    }

    /**
     * 秒の差分値を計算する<br/>
     *
     * @param earlierTime 比較する日時
     * @param laterTime 比較する日時
     * @return 差分値(後 - 前)
     */
    public static int calcDiffSecond(long earlierTime, long laterTime) {
        // The int cast overflows for spans beyond about 68 years.
        return (int) ((laterTime - earlierTime) / 1000);
    }
}
