/*
 * Acts as an ActionListener of the kind getOSSInfo calls back. action uploads the task's file with
 * an InfoUploadSuccessListener, while error posts RESULT_CODE_CERT_FAILURE, which hides the
 * loading view and shows a failure toast.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.oss.ActionListener;

class OssInfoActionListener implements ActionListener {


    final FileUploadTask<PhoneFileShareAct> task;

    OssInfoActionListener(FileUploadTask<PhoneFileShareAct> task) {
        this.task = task;
    }

    @Override
    public void action() {
        task.activity.upload(task.activity.getString(R.string.is_uploading_info), task.path, new InfoUploadSuccessListener(this));
    }

    @Override
    public void error() {
        task.activity.myHandler.sendEmptyMessage(PhoneFileShareAct.RESULT_CODE_CERT_FAILURE);
    }

}
