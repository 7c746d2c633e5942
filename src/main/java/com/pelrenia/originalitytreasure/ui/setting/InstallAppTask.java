/*
 * Downloads a file from a URL to a fixed local path on a background thread, showing a horizontal
 * percent dialog, then hands the file to the system package installer. The constructor prepares
 * the dialog and the target file. onPreExecute shows the dialog. doInBackground streams the bytes
 * and publishes progress. onPostExecute dismisses the dialog, launches the installer on success,
 * and reports the outcome to the optional listener. A cancelled task ends in onCancelled, which
 * only dismisses the dialog.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's update installer of SettingAct: downloads the new APK into
 * Directorys.DOWNLOAD under a progress dialog, then opens the system installer.
 */
public class InstallAppTask extends AsyncTask<Void, Integer, Boolean> {

    public interface OnLoadListener {
        void onFail();

        void onSecuses();
    }

    private final Context mContext;
    private final String mUrl;
    private final File mApkFile;
    private final ProgressDialog mDialog;
    private OnLoadListener mListener;

    public InstallAppTask(Context context, String title, String url) {
        mContext = context;
        mUrl = url;
        // The name is fixed, so each run overwrites the previous update.apk.
        mApkFile = new File(Constants.Directorys.DOWNLOAD, "update.apk");
        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMax(100);
        mDialog.setTitle(title);
        // The dialog cannot be dismissed with the back key, so it stays up until the task
        // dismisses it.
        mDialog.setCancelable(false);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // getContentLength returns -1 when the server sends no length. In that case the check
            // below publishes no progress, and the bar stays at 0.
            int total = conn.getContentLength();
            mApkFile.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(mApkFile);
            byte[] buf = new byte[8192];
            int n;
            long done = 0;
            // Cancellation is checked after each read, so a cancel stops the copy within one 8 KB
            // chunk.
            while ((n = in.read(buf)) != -1 && !isCancelled()) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // The long arithmetic keeps done * 100 from overflowing on large files.
                    // Example: 3,000,000 of 6,000,000 bytes gives 50.
                    publishProgress((int) (done * 100 / total));
                }
            }
            in.close();
            out.close();
            conn.disconnect();
            // A copy stopped by cancel returns false, even though part of the file was written.
            return !isCancelled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        mDialog.dismiss();
        if (ok) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This MIME type routes the file to the system package installer.
            intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            if (mListener != null) {
                mListener.onSecuses();
            }
        } else if (mListener != null) {
            mListener.onFail();
        }
    }

    @Override
    protected void onCancelled() {
        mDialog.dismiss();
    }
}
