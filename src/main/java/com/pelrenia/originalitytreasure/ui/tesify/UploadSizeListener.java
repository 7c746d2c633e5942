/*
 * Same success handling as InfoUploadListener, but it holds the task directly: it sets the object
 * key and the size in megabytes on the info and posts RESULT_CODE_CERT_SUCCESS to the activity.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.Message;

import com.pelrenia.originalitytreasure.oss.OSSUtil;

class UploadSizeListener implements OSSUtil.Listener {

    UploadSizeListener(FileUploadTask<CreateVideoOriginalityAct> task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int totalSize, String ossObjectkey) {
        Message msg = new Message();
        msg.what = CreateVideoOriginalityAct.RESULT_CODE_CERT_SUCCESS;
        task.info.ossObjectkey = ossObjectkey;
        // totalSize is in bytes, as in the progress text, so 5242880 becomes "5.0".
        task.info.size = String.valueOf(totalSize/1024.0/1024.0);
        msg.obj = task.info;
        task.activity.mHandler.sendMessage(msg);
    }

    final FileUploadTask<CreateVideoOriginalityAct> task;


}
