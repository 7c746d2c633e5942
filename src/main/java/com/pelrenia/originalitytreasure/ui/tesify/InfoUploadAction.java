/*
 * Continues a video upload after the OSS settings lookup for a FileUploadTask: action() uploads
 * task.path through the activity's upload() with an InfoUploadListener, and error() posts
 * RESULT_CODE_CERT_FAILURE to the activity.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.oss.ActionListener;

class InfoUploadAction implements ActionListener {

    InfoUploadAction(FileUploadTask<CreateVideoOriginalityAct> task) {
        this.task = task;
    }

    @Override
    public void action() {
        task.activity.upload(task.activity.getResources().getString(R.string.is_uploading_info), task.path,new InfoUploadListener(this));
    }

    @Override
    public void error() {
        task.activity.mHandler.sendEmptyMessage(CreateVideoOriginalityAct.RESULT_CODE_CERT_FAILURE);
    }

    /**
     * Supplies the activity and the video path used by action().
     */
    final FileUploadTask<CreateVideoOriginalityAct> task;
}
