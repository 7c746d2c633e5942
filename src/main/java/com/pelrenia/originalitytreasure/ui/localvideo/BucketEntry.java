/*
 * Serializable value of one video, kept unchanged after construction.
 */
package com.pelrenia.originalitytreasure.ui.localvideo;

import java.io.Serializable;

/**
 * 本地视频列表中的一个视频：所在相册（bucket）的 id 和名称，以及视频文件路径。
 * 同一个文件只算一项（equals 比较文件路径）。
 */
public class BucketEntry implements Serializable {
    private int bucketId;
    private String bucketName;
    private String bucketUrl;

    public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketUrl = bucketUrl;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketUrl() {
        return bucketUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BucketEntry)) {
            return false;
        }
        String url = ((BucketEntry) o).bucketUrl;
        // Only the path counts: the same file under two buckets is one entry, and two null paths
        // are equal.
        return bucketUrl == null ? url == null : bucketUrl.equals(url);
    }

    @Override
    public int hashCode() {
        // Uses the path alone, matching equals; a null path hashes to 0.
        return bucketUrl == null ? 0 : bucketUrl.hashCode();
    }
}
