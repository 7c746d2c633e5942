/*
 * Mutable draft record. The four-argument constructor fills everything except id, and every field
 * has a setter; all fields except id also have getters. submitFlag is a string, so comparisons
 * with "0" need equals, not ==.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 未提交的文本原创草稿（tb_text_originality 表）。
 */
public class TextOriginalityCache {
    /** 序号 */
    private int id;
    /** 标题（name 列） */
    private String textTitle;
    /** 内容（content 列） */
    private String textContent;
    /** 用户id */
    private String userId;
    /** 提交标记，"0" 为未提交 */
    private String submitFlag;

    public TextOriginalityCache() {
    }

    /**
     * Arguments run userId, title, content, flag, which is not field order. id is not set and
     * keeps the int default 0 until setId is called.
     */
    public TextOriginalityCache(String userId, String textTitle, String textContent, String submitFlag) {
        this.userId = userId;
        this.textTitle = textTitle;
        this.textContent = textContent;
        this.submitFlag = submitFlag;
    }

    /**
     * id can be set but has no getter in this class.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubmitFlag() {
        return submitFlag;
    }

    public void setSubmitFlag(String submitFlag) {
        this.submitFlag = submitFlag;
    }
}
