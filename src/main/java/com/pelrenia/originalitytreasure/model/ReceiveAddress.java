/*
 * Mutable address record with getter and setter pairs for all five fields. It implements
 * Serializable but declares no serialVersionUID, so Java computes one from the class shape, and
 * adding or removing a field changes it.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 收件地址。在界面间通过 Intent 传递，所以实现 Serializable。
 */
public class ReceiveAddress implements Serializable {
    /** 【id】：地址id */
    private String id;
    /** 【name】：收件人 */
    private String name;
    /** 【tel】：电话 */
    private String tel;
    /** 【address】：地址 */
    private String address;
    /** 【postcode】：邮编 */
    private String postcode;

    public ReceiveAddress() {
    }

    /**
     * Arguments come as name, address, tel, postcode, not in field order, so swapping two strings
     * still compiles. id stays null until setId is called.
     */
    public ReceiveAddress(String name, String address, String tel, String postcode) {
        this.name = name;
        this.address = address;
        this.tel = tel;
        this.postcode = postcode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
