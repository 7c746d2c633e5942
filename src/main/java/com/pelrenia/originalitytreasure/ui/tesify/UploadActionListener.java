/*
 * Links getOSSInfo to the upload. Once OSS settings arrive, action() uploads the picture at path
 * through the activity. An UploadResultListener built with this object later reads its activity
 * and info. error() posts RESULT_CODE_CERT_FAILURE instead.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.ActionListener;

class UploadActionListener implements ActionListener {

    /**
     * These fields are read directly by UploadResultListener.
     */
    final CreatePictureOriginalityAct activity;
    final String path;
    final OriginalityInfo info;

    UploadActionListener(CreatePictureOriginalityAct activity, String path, OriginalityInfo info)
    {
        super();
        this.activity = activity;
        this.path = path;
        this.info = info;
    }

    @Override
    public void action()
    {
        activity.upload(activity.getResources().getString(R.string.is_uploading_info), path, new UploadResultListener(this));
    }

    @Override
    public void error()
    {
        // The handler shows the failure and opens the not-certified list.
        activity.mHandler.sendEmptyMessage(CreatePictureOriginalityAct.RESULT_CODE_CERT_FAILURE);
    }
}
