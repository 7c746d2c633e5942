/*
 * Feed item for a published work. Server fields have getters, while the counters and the praised
 * and collected flags also have setters so they can be changed in place. isPlaying and
 * clickedImageId are client-only state. clone is shallow, so a copy shares the content list with
 * the original while keeping its own clickedImageId.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

/**
 * 发现（社区）中发布的一条作品。creationtype 是数字字符串；praised、collected："0" 否，"1" 是。
 * 通过 Intent 传给详情页，所以实现 Serializable；多图的每张图用 clone 出的副本记住点击的序号。
 */
public class DiscoveriesItem implements Serializable, Cloneable {
    /** 【id】：发布id */
    private String id;
    /** 【userid】：发布者id */
    private String userid;
    /** 【nickname】：发布者昵称 */
    private String nickname;
    /** 【headphoto】：发布者头像 */
    private String headphoto;
    /** 【description】：发布说明 */
    private String description;
    /** 【creationtype】：作品类型 */
    private String creationtype;
    /** 【ctime】：发布时间 */
    private String ctime;
    /** 【md5】：文件md5 */
    private String md5;
    /** 【praisecount】：点赞数 */
    private int praisecount;
    /** 【praised】：是否已点赞 */
    private String praised;
    /** 【collectcount】：收藏数 */
    private int collectcount;
    /** 【collected】：是否已收藏 */
    private String collected;
    /** 【sharecount】：分享数 */
    private int sharecount;
    /** 【content】：发布的内容 */
    private List<DiscoveryItemOri> content;
    /** 音频是否在播放；文本作品用来记住是否展开 */
    private boolean isPlaying;
    /** 多图作品中点击的是第几张 */
    private int clickedImageId;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationtype() {
        return creationtype;
    }

    public String getCtime() {
        return ctime;
    }

    public String getMd5() {
        return md5;
    }

    public int getPraisecount() {
        return praisecount;
    }

    /**
     * Counters are set directly, and nothing here keeps them in step with praised or collected.
     */
    public void setPraisecount(int praisecount) {
        this.praisecount = praisecount;
    }

    public String getPraised() {
        return praised;
    }

    public void setPraised(String praised) {
        this.praised = praised;
    }

    public int getCollectcount() {
        return collectcount;
    }

    public void setCollectcount(int collectcount) {
        this.collectcount = collectcount;
    }

    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }

    public List<DiscoveryItemOri> getContent() {
        return content;
    }

    public int getClickedImageId() {
        return clickedImageId;
    }

    public void setClickedImageId(int clickedImageId) {
        this.clickedImageId = clickedImageId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * 内容（图片）的数量
     */
    public int getCount() {
        // When content is null, the count is 0 instead of a NullPointerException.
        return content == null ? 0 : content.size();
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field: the ints and the boolean become independent, but
            // content is the same list object, so editing it through one item changes the other.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping it in
            // AssertionError lets clone declare no checked exception.
            throw new AssertionError(e);
        }
    }
}
