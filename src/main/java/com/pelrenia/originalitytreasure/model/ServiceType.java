/*
 * One group of the expandable service list. It holds a genre code, its display name and the list
 * of ServiceTypeItem children, all set through setters.
 */
package com.pelrenia.originalitytreasure.model;

import java.util.List;

/**
 * 专利服务的一个类别（由 PatentService 拆分得到），ExListViewAdapter 的一组。
 */
public class ServiceType {
    /** 类别 */
    private String genre;
    /** 类别名称 */
    private String genrename;
    /** 该类别下的服务 */
    private List<ServiceTypeItem> serviceItems;

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenrename() {
        return genrename;
    }

    public void setGenrename(String genrename) {
        this.genrename = genrename;
    }

    /**
     * Returns the stored list reference, not a copy, so changes a caller makes to it show in this
     * group. It is null until setServiceItems is called.
     */
    public List<ServiceTypeItem> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<ServiceTypeItem> serviceItems) {
        this.serviceItems = serviceItems;
    }
}
