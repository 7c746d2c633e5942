/*
 * Mutable form for publishing works: four string fields, each with a getter and setter, stored
 * exactly as set.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 发布作品时提交的信息（communityAction!publishCreation.do）。
 */
public class PublishOriginality {
    /** 【description】：发布说明 */
    private String description;
    /** 【creationType】：作品类型 */
    private String creationType;
    /** 【publicType】：发布分类代码 */
    private String publicType;
    /** 【ids】：作品id，多个用逗号分隔 */
    private String ids;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreationType() {
        return creationType;
    }

    public void setCreationType(String creationType) {
        this.creationType = creationType;
    }

    public String getPublicType() {
        return publicType;
    }

    public void setPublicType(String publicType) {
        this.publicType = publicType;
    }

    public String getIds() {
        return ids;
    }

    /**
     * ids is one comma-joined string, for example "12,15" for two works. The class neither splits
     * nor deduplicates it, so joining the ids and removing repeats is the caller's job.
     */
    public void setIds(String ids) {
        this.ids = ids;
    }
}
