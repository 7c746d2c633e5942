/*
 * Read-only invoice title made of an id and a name; with no setters, both stay null unless
 * populated reflectively.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 发票抬头。
 */
public class Invoice {
    /** 【id】：发票id */
    private String id;
    /** 【name】：发票抬头 */
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
