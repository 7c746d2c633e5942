/*
 * Turns a money amount into display text by passing it to String.format with a pattern read from
 * the Context's string resources. String, float, double and int each have an overload, and float
 * and double share one pattern. Each overload returns an empty string when the Context is null
 * instead of formatting.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.pelrenia.originalitytreasure.R;

/**
 * @desc 格式化钱
 */
public class FormatMoneyUtil {
    /**
     * 钱，用于String类型的
     *
     * @param con
     * @param money
     * @return
     */
    public static String formatMoney(Context con, String money) {
        // Stays empty when con is null, and also when money is null, so a null amount yields ""
        // and never reaches the pattern.
        String txt = "";
        if (con != null)
            txt = money == null ? "" : String.format(con.getString(R.string.format_price_for_String), money);
        return txt;
    }

    /**
     * 钱，用于float类型的
     *
     * @param con
     * @param money
     * @return
     */
    public static String formatMoney(Context con, float money) {
        String txt = "";
        if (con != null)
            txt = String.format(con.getString(R.string.format_price_for_float), money);
        return txt;
    }

    /**
     * 钱，用于double类型
     *
     * @param con
     * @param money
     * @return
     */
    public static String formatMoney(Context con, double money) {
        String txt = "";
        if (con != null)
            txt = String.format(con.getString(R.string.format_price_for_float), money);
        return txt;
    }

    /**
     * 钱，用于int类型
     *
     * @param con
     * @param money
     * @return
     */
    public static String formatMoney(Context con, int money) {
        String txt = "";
        if (con != null)
            txt = String.format(con.getString(R.string.format_price_for_int), money);
        return txt;
    }


}
