/*
 * Downloads a URL into a fixed-name temporary cache file on a background thread, then copies the
 * result to a caller-given save path, with a horizontal progress dialog covering the whole run.
 * The constructor builds the dialog. onPreExecute shows it, doInBackground downloads and publishes
 * progress, onProgressUpdate moves the bar, and onPostExecute dismisses it and reports the save
 * path or a failure to the optional listener.
 */
package com.pelrenia.originalitytreasure.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.DownloadUtils;

import java.io.File;

/**
 * Void input, Integer progress values fed to the dialog bar, Boolean outcome consumed by
 * onPostExecute.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * onSecuses receives the save path given to the constructor, and onFail is called after the
     * error toast has been shown.
     */
    public interface OnLoadListener {
        public void onSecuses(String localPath);

        public void onFail();
    }

    private OnLoadListener listener;

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    private File mCacheFile;
    private String mUrl;
    private String mSavePath;

    private Context mContext;

    private ProgressDialog mDialog;

    /**
     * Throws before any field is set when external storage is not mounted, so no dialog exists for
     * a task that failed to construct.
     */
    public DownloadTask(final Context context, String title, String url, String savePath) throws Exception {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new Exception("请安装SD卡");
        }

        mContext = context;
        mUrl = url;
        mSavePath = savePath;
        mCacheFile = new File(Constants.Directorys.TEMP + "down_temp");

        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        // Bar range is 0..100, and values from the downloader's downloading callback are set on it
        // unchanged.
        mDialog.setMax(100);
        mDialog.setTitle(title);
        mDialog.setMessage(context.getString(R.string.down_ing));
        // Neither back press nor outside taps cancel the dialog, so the cancel listener below only
        // runs if the dialog is cancelled in code.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 对话框显示在Notification上面
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // cancel(true) makes AsyncTask skip onPostExecute, so neither the dialog dismissal
                // there nor the listener callbacks happen on this path.
                cancel(true);
                Toast.makeText(mContext, R.string.down_cancel, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
        	String fileUrl = mUrl;
        	// Only URLs containing "aliyuncs" are resolved through OSSUtil before downloading, and
        	// any other URL is fetched as given.
        	if(mUrl.contains("aliyuncs")){
        		fileUrl = OSSUtil.getInstance().getFileUrl(mUrl);
        	}
            DownloadUtils.download(fileUrl, mCacheFile, false, new DownloadUtils.DownloadListener() {
                @Override
                public void downloading(int progress) {
                    publishProgress(progress);
                }

                @Override
                public void downloaded() {
                }

                @Override
                public boolean isCanceled() {
                    // Returning false here means the downloader is never asked to stop by this
                    // listener.
                    return false;
                }
            });

            // copy to save path
            File file = new File(mSavePath);
            // getParentFile returns null for a save path without a directory part, and the
            // resulting exception lands in the catch below and yields false.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Reached only after the download call returns normally, so the copy works from a
            // completed cache file.
            Util.copyFile(mSavePath, mCacheFile.getAbsolutePath(), Constants.Directorys.DOWNLOAD);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mDialog.dismiss();

        // The null check guards the unboxing of the Boolean result.
        if (result != null && result) {
            if (listener != null) {
                listener.onSecuses(mSavePath);
            }
        } else {
            showToast(mContext.getString(R.string.down_error));
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing a system-alert window can be refused by the platform, and that failure is only
        // logged, so the download still runs without a visible dialog.
        try {
            mDialog.show();
        } catch (Exception e) {
            LogUtils.e("update", e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // publishProgress is called with a single value, so only the first element is read.
        int progress = values[0];
        mDialog.setProgress(progress);
    }
}
