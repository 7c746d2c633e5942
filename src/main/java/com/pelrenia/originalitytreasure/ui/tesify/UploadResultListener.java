/*
 * Hands a successful OSS upload back to the activity. onSuccess writes the object key and size
 * onto the OriginalityInfo held by its UploadActionListener, then posts it to mHandler as
 * RESULT_CODE_CERT_SUCCESS, where addCreation sends it to the server.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.Message;

import com.pelrenia.originalitytreasure.oss.OSSUtil;

class UploadResultListener implements OSSUtil.Listener {

    final UploadActionListener action;

    UploadResultListener(final UploadActionListener action)
    {
        super();
        this.action = action;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey)
    {
        Message msg = new Message();
        msg.what = CreatePictureOriginalityAct.RESULT_CODE_CERT_SUCCESS;
        action.info.ossObjectkey = objectkey;
        // The size is in megabytes, so 1048576 bytes gives "1.0".
        action.info.size = String.valueOf(((double)totalSize / 1024D) / 1024D);
        msg.obj = action.info;
        action.activity.mHandler.sendMessage(msg);
    }
}
