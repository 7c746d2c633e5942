/*
 * Read-only score detail row holding time, item name and value. All three are strings, so a caller
 * that adds values up must parse standardvalue itself.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 积分明细（scorePhoneAction!detailUserScore.do 的列表项）。
 */
public class Score {
    /** 【createtime】：时间 */
    private String createtime;
    /** 【standardname】：积分项名称 */
    private String standardname;
    /** 【standardvalue】：积分值 */
    private String standardvalue;

    public String getCreatetime() {
        return createtime;
    }

    public String getStandardname() {
        return standardname;
    }

    public String getStandardvalue() {
        return standardvalue;
    }
}
