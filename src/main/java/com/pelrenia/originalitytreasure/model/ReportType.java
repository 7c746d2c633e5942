/*
 * Read-only pair of a report reason code and its display name, each a string with a getter and no
 * setter.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 举报原因（communityAction!getDictionaryDate.do，type=01）。
 */
public class ReportType {
    /** 【code】：原因代码 */
    private String code;
    /** 【name】：原因名称 */
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
