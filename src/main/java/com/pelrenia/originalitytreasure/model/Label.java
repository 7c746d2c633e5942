/*
 * Serializable tag holding a folder id and name. Only the id has a setter, so the name can be set
 * only reflectively or by deserialization.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 标签（服务器上的 folder）。选中的标签通过 Intent 传递，所以实现 Serializable。
 */
public class Label implements Serializable {
    /** 【folderid】：标签id */
    private String folderid;
    /** 【foldername】：标签名称 */
    private String foldername;

    public String getFolderid() {
        return folderid;
    }

    public void setFolderid(String folderid) {
        this.folderid = folderid;
    }

    public String getFoldername() {
        return foldername;
    }
}
