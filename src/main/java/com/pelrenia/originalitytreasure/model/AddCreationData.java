/*
 * Payload holding only the info text returned by addCreation.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 存证（addCreation）成功后返回的 data。
 */
public class AddCreationData {
    /** 【info】：成功提示文字 */
    private String info;

    public String getInfo() {
        return info;
    }
}
