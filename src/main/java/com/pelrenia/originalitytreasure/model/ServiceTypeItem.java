/*
 * One child row of a service group, filled through setters. Only servetype, servename and moneysum
 * have getters; id, moneyserve and moneycut can be set but not read back through this class. Money
 * amounts stay strings, so any arithmetic on them needs parsing first.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 专利服务类别下的一项服务，ExListViewAdapter 的子项。
 */
public class ServiceTypeItem {
    /** 服务id */
    private String id;
    /** 服务类型，"0" 表示不含服务 */
    private String servetype;
    /** 服务名称 */
    private String servename;
    /** 合计金额 */
    private String moneysum;
    /** 服务费 */
    private String moneyserve;
    /** 减免金额 */
    private String moneycut;

    public void setId(String id) {
        this.id = id;
    }

    public String getServetype() {
        return servetype;
    }

    public void setServetype(String servetype) {
        this.servetype = servetype;
    }

    public String getServename() {
        return servename;
    }

    public void setServename(String servename) {
        this.servename = servename;
    }

    public String getMoneysum() {
        return moneysum;
    }

    public void setMoneysum(String moneysum) {
        this.moneysum = moneysum;
    }

    public void setMoneyserve(String moneyserve) {
        this.moneyserve = moneyserve;
    }

    public void setMoneycut(String moneycut) {
        this.moneycut = moneycut;
    }
}
