/*
 * Works like FileUploadSuccessListener but reaches the task through an OssInfoActionListener. It
 * stores the object key and the megabyte size on the task's info and posts that info to the
 * activity's handler as RESULT_CODE_CERT_SUCCESS, where addCreation takes over.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.Message;

import com.pelrenia.originalitytreasure.oss.OSSUtil;

class InfoUploadSuccessListener implements OSSUtil.Listener {
    final OssInfoActionListener listener;

    InfoUploadSuccessListener(OssInfoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int lastTotalSize, String objectKey) {
        Message msg = new Message();
        msg.what = PhoneFileShareAct.RESULT_CODE_CERT_SUCCESS;
        listener.task.info.ossObjectkey = objectKey;
        listener.task.info.size = String.valueOf(lastTotalSize / 1024.0 / 1024.0);
        msg.obj = listener.task.info;
        listener.task.activity.myHandler.sendMessage(msg);
    }
}
