/*
 * Provides two download paths. download streams a URL into a given file synchronously, with
 * percent callbacks and a cancel check, for callers that run it off the main thread.
 * downloadOrOpenFile opens a work's file from the local copy found by MD5 or from an earlier
 * download, else downloads it on an AsyncTask and then opens it. openFile turns any of these into
 * an ACTION_VIEW intent.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's document opener: a work's file is opened from its local copy
 * (named by MD5) or from an earlier download, else it is downloaded into Directorys.DOWNLOAD first.
 */
public class DownloadUtils {

    /** Progress of download(): percent downloaded, the end, and whether to stop early. */
    public interface DownloadListener {
        /**
         * Receives 0 to 100, and only when the server sent a content length.
         */
        void downloading(int progress);

        void downloaded();

        /**
         * Polled before each read. Returning true ends the copy early.
         */
        boolean isCanceled();
    }

    /**
     * Downloads url into dest (appended to it when append is set), reporting progress in percent to
     * the listener.
     */
    public static void download(String url, File dest, boolean append, DownloadListener listener) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        int total = conn.getContentLength();
        dest.getParentFile().mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out;
        try {
            // If the destination cannot be opened, the stream and connection are closed before the
            // error is rethrown.
            out = new FileOutputStream(dest, append);
        } catch (Exception e) {
            in.close();
            conn.disconnect();
            throw e;
        }
        long count = 0;
        try {
            byte[] buf = new byte[8192];
            int n;
            // A cancel ends the loop normally, so downloaded() below is still called after an
            // early stop.
            while (!listener.isCanceled() && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                count += n;
                if (total > 0) {
                    // count covers only the bytes of this response, not any bytes already in an
                    // appended file. Example: 4,096 of 8,192 bytes gives 50.
                    listener.downloading((int) (count * 100 / total));
                }
            }
        } finally {
            in.close();
            out.close();
            conn.disconnect();
        }
        listener.downloaded();
    }

    public static void downloadOrOpenFile(final BaseActivity activity, final String url, String md5) {
        // The MIME type comes from the extension of the URL's path.
        final String type = Util.getMIMEType(new File(Util.cutUrl(url)));
        // A local copy matched by MD5 is preferred, and no network request is made.
        String localPath = Util.getLocalUrl(md5);
        if (localPath != null && new File(localPath).exists()) {
            openFile(activity, new File(localPath), type);
            return;
        }
        String path = Util.cutUrl(url);
        int dot = path.lastIndexOf(".");
        // Example: path "/f/report.pdf" with md5 "ab12" gives DOWNLOAD + "ab12.pdf". The dot must
        // come after the last slash, so "/v1.2/file" gets no extension.
        final File file = new File(Constants.Directorys.DOWNLOAD + md5 + (dot > path.lastIndexOf("/") ? path.substring(dot) : ""));
        if (file.exists()) {
            openFile(activity, file, type);
            return;
        }
        Toast.makeText(activity, "正在下载文件", Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The bytes go to a ".tmp" file first, so the final name only ever holds a
                // complete download, and the exists() check above never opens a partial file.
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(tmp);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                        conn.disconnect();
                    }
                    return tmp.renameTo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any partial temporary file, so the next attempt starts fresh.
                    tmp.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // Nothing is opened or shown when the activity is already finishing.
                if (activity.isFinishing()) {
                    return;
                }
                if (ok) {
                    openFile(activity, file, type);
                } else {
                    Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * When no installed app handles the type, a toast appears instead of the intent failing.
     */
    private static void openFile(BaseActivity activity, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
