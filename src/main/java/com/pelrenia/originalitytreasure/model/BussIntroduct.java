/*
 * Read-only pair of introduction text and contact phone, exposed through getters only.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 业务介绍（老版本设置页的列表项）。
 */
public class BussIntroduct {
    /** 【introduction】：业务介绍 */
    private String introduction;
    /** 【phone】：联系电话 */
    private String phone;

    public String getIntroduction() {
        return introduction;
    }

    public String getPhone() {
        return phone;
    }
}
