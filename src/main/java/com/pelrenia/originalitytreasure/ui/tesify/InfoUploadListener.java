/*
 * When an OSS upload finishes, sets the object key and the size in megabytes on the task's
 * OriginalityInfo, then posts RESULT_CODE_CERT_SUCCESS so the activity's handler calls
 * addCreation.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.Message;

import com.pelrenia.originalitytreasure.oss.OSSUtil;

class InfoUploadListener implements OSSUtil.Listener {

    InfoUploadListener(InfoUploadAction action) {
        this.action = action;
    }

    @Override
    public void onSuccess(int totalSize, String ossObjectkey) {
        Message msg = new Message();
        msg.what = CreateVideoOriginalityAct.RESULT_CODE_CERT_SUCCESS;
        action.task.info.ossObjectkey = ossObjectkey;
        // Bytes to megabytes as a string: 3145728 bytes gives "3.0".
        action.task.info.size = String.valueOf(totalSize/1024.0/1024.0);
        msg.obj = action.task.info;
        action.task.activity.mHandler.sendMessage(msg);
    }

    final InfoUploadAction action;


}
