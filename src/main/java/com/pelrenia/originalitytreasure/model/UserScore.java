/*
 * Read-only score value kept as a string, so callers must parse it before arithmetic.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 用户积分（scorePhoneAction!getUserScore.do 返回的 data）。
 */
public class UserScore {
    /** 【score】：积分 */
    private String score;

    public String getScore() {
        return score;
    }
}
