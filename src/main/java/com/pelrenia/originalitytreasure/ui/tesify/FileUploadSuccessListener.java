/*
 * Handles a finished OSS upload for a FileUploadTask. It records the object key and size on the
 * task's info, then posts that info to the activity's handler as RESULT_CODE_CERT_SUCCESS.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.Message;

import com.pelrenia.originalitytreasure.oss.OSSUtil;

class FileUploadSuccessListener implements OSSUtil.Listener {
    final FileUploadTask<PhoneFileShareAct> task;

    FileUploadSuccessListener(FileUploadTask<PhoneFileShareAct> task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int lastTotalSize, String objectKey) {
        Message msg = new Message();
        msg.what = PhoneFileShareAct.RESULT_CODE_CERT_SUCCESS;
        task.info.ossObjectkey = objectKey;
        // Divides the byte count by 1024 twice in floating point, so 3145728 becomes "3.0"
        // (megabytes).
        task.info.size = String.valueOf(lastTotalSize / 1024.0 / 1024.0);
        msg.obj = task.info;
        task.activity.myHandler.sendMessage(msg);
    }
}
