/*
 * Price display helpers: a decimal string prefixed with ￥ and a strike-through style for a
 * TextView.
 */
package com.jalmebex.utils;

import android.graphics.Paint;
import android.widget.TextView;

import java.text.DecimalFormat;

public class DanPriceUtil {

    private static DecimalFormat sDecimalFormat;

    public static void setStrikeThrough(TextView tv) {
        // setFlags replaces the whole flag set, so the view ends with only strike-through and
        // anti-alias.
        if (tv != null) {
            // 删除线
            tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // 删除线并去锯齿
            tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * 保留精度到整数点后4位，价格带"￥"
     */
    public static String format(double price) {
        // One shared format, created on first call; it keeps up to four decimals and drops
        // trailing zeros, e.g. 12.5 gives ￥12.5 and 3.14159 gives ￥3.1416.
        if (sDecimalFormat == null) {
            sDecimalFormat = new DecimalFormat("￥##.####");
        }
        return sDecimalFormat.format(price);
    }

}
