// Stand-in for the Aliyun OSS Android SDK 1.x TaskHandler: the handle of a background upload or
// download, which can be cancelled.
package com.alibaba.sdk.android.oss.storage;

public class TaskHandler {

    private volatile boolean cancelled;

    /**
     * Stops the transfer at its next chunk; no callback is called after this.
     */
    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
