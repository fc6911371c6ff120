/*
 * Converts color and alpha strings into the int forms Android uses, returning sentinel values
 * instead of throwing on bad input.
 */
package jp.prilevo.cloudnine9.utility;

import android.graphics.Color;
import android.util.Log;

/**
 * 色関係ユーティリティ
 */
public class ColorUtil {

    /**
     * Returned by parseColor for an empty or unparsable string in place of an exception.
     */
    public static final int INVALID_COLOR = -99999;

    private ColorUtil() {
    }

    /**
     * 色指定文字列をintに変換する<br/>
     *
     * @param value HEX表記の色指定文字列
     * @return int表記の色指定
     */
    public static int parseColor(String value) {

        if (StringUtil.isNull(value)) {
            return INVALID_COLOR;
        }

        int color = INVALID_COLOR;
        try {
            // The string is reordered before parsing, so #RRGGBBAA input is accepted; a parse
            // failure is only logged and leaves the sentinel.
            color = Color.parseColor(changeAlphaPosition(value));
        } catch (IllegalArgumentException e) {
            Log.e(ColorUtil.class.getSimpleName(), "文字列型の色指定の形式が不正です。値[" + value + "]");
        }

        return color;
    }

    /**
     * 色指定文字列内の透過情報の位置を変更する<br/>
     * #RRGGBBaa(CSSが返す形式) --> #aaRRGGBB(Androidが扱う形式)
     *
     * @param value HEX表記の透過情報付き色指定文字列(CSSの形式)
     * @return 透過情報を変更したHEX表記の色指定文字(Androidの形式)
     */
    private static String changeAlphaPosition(String value) {
        if (value != null && value.length() == 9) {
            // Moves the last two hex digits to the front, so #11223344 becomes #44112233; any
            // other length passes through unchanged, so #RRGGBB still parses.
            return "#" + value.substring(7) + value.substring(1, 7);
        } else {
            return value;
        }
    }

    /**
     * 文字列（0.0〜1.0）で指定されたアルファ値をintに変換する<br/>
     *
     * @param value アルファ値
     * @return アルファ値(0〜255)、不正な値の場合は-1
     */
    public static int parseAlpha(String value) {

        if (StringUtil.isNull(value)) {
            return -1;
        }

        int alpha = -1;

        // Unparsable text defaults to -1 and fails the range check; 0.5 gives 127 because 127.5 is
        // truncated, and 1.0 gives 255.
        Float fValue = StringUtil.tryParseFloat(value, -1);
        if (fValue >= 0 && fValue <= 1) {
            alpha = (int) (255 * fValue);
        }

        return alpha;
    }
}
