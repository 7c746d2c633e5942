package com.pelrenia.originalitytreasure.ui.tesify;

import android.os.AsyncTask;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.uimodule.util.MD5;

/**
 * The app's upload task of PhoneFileShareAct and CreateVideoOriginalityAct:
 * the file's MD5 is computed off the main thread, then the file is uploaded at once when the OSS
 * info is cached, else after it has been fetched. The two screens have their own handlers, which
 * reach the screen through activity, typed by A. Params is Object because both screens start it
 * raw (new FileUploadTask(..)), which hands doInBackground an Object[].
 */
class FileUploadTask<A extends BaseActivity> extends AsyncTask<Object, Void, Void> {

    final A activity;
    final OriginalityInfo info;
    final String path;

    FileUploadTask(A activity, OriginalityInfo info, String path) {
        this.activity = activity;
        this.info = info;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Object... params) {
        info.md5 = MD5.toFileMD5(path);
        return null;
    }

    /**
     * Runs on the main thread, where the screens start requests.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Void result) {
        String title = activity.getString(R.string.is_uploading_info);
        if (activity instanceof PhoneFileShareAct) {
            FileUploadTask<PhoneFileShareAct> task = (FileUploadTask<PhoneFileShareAct>) this;
            if (Constants.getOssInfo() != null) {
                task.activity.upload(title, path, new FileUploadSuccessListener(task));
            } else {
                task.activity.getOSSInfo(new OssInfoActionListener(task));
            }
        } else {
            FileUploadTask<CreateVideoOriginalityAct> task = (FileUploadTask<CreateVideoOriginalityAct>) this;
            if (Constants.getOssInfo() != null) {
                task.activity.upload(title, path, new UploadSizeListener(task));
            } else {
                task.activity.getOSSInfo(new InfoUploadAction(task));
            }
        }
    }
}
