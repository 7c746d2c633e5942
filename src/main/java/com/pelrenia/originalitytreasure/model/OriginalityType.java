/*
 * Serializable, read-only pair of a category code and its display name; with no setters, both are
 * filled from outside the class.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 发布作品的分类（communityAction!getDictionaryDate.do，type=02）。
 */
public class OriginalityType implements Serializable {
    /** 【code】：分类代码 */
    private String code;
    /** 【name】：分类名称 */
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
