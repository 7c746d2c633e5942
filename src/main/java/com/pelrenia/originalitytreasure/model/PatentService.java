/*
 * Read-only price record whose list fields are parallel comma-separated strings. The entry at
 * index i of id, servetype, servename and each amount belongs to one service. Callers must split
 * all of them the same way and check that the counts match. Example: servename "A,B" with moneysum
 * "100,200" means B totals 200.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 专利服务价格（seachPatentPrice / seachLatstimeGenre）：同一类别下的各项服务，
 * id、servetype、servename 和各金额都是逗号分隔、一一对应的列表。
 */
public class PatentService {
    /** 【id】：服务id */
    private String id;
    /** 【genre】：专利类别 */
    private String genre;
    /** 【genrename】：专利类别名称 */
    private String genrename;
    /** 【servetype】：服务类型 */
    private String servetype;
    /** 【servename】：服务名称 */
    private String servename;
    /** 【moneysum】：合计金额 */
    private String moneysum;
    /** 【moneyserve】：服务费 */
    private String moneyserve;
    /** 【moneycut】：减免金额 */
    private String moneycut;

    public String getId() {
        return id;
    }

    public String getGenre() {
        return genre;
    }

    public String getGenrename() {
        return genrename;
    }

    public String getServetype() {
        return servetype;
    }

    public String getServename() {
        return servename;
    }

    public String getMoneysum() {
        return moneysum;
    }

    public String getMoneyserve() {
        return moneyserve;
    }

    public String getMoneycut() {
        return moneycut;
    }
}
