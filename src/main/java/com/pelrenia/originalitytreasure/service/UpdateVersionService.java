/*
 * Downloads an update package from a URL given in the start intent into a file prepared by
 * UpdateVersionUtil, and shows the progress in a custom notification. onStartCommand reads the app
 * name and URL and creates the target file; if that works, it builds the progress notification and
 * starts a background thread. The thread streams the response into the file, pushes stepped
 * progress into the shared RemoteViews, and reports the result through the Handler. The Handler
 * swaps in a final notification under the same id and stops the service. createNotification must
 * run before downloadUpdateFile, because the download writes to the notification, RemoteViews and
 * NotificationManager fields it sets.
 */
package com.pelrenia.originalitytreasure.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.util.UpdateVersionUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionService extends Service {

    // 通知栏跳转Intent
    private Intent updateIntent;
    private PendingIntent pendingIntent;

    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews contentView;

    /**
     * Width, in percentage points, of each progress step shown in the notification; the percentage
     * text therefore moves 3%, 6%, 9% and so on.
     */
    private static final int down_step_custom = 3;
    private String app_name;
    private static final int DOWN_OK = 1;
    private static final int DOWN_ERROR = 0;

    public static final String Install_Apk = "Install_Apk";

    // 连接和读取超时
    private static final int TIMEOUT = 10 * 1000;
    // 下载路径
    private static String down_url;

    // 通知栏消息处理
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created when the service is constructed, so it runs on that thread's
            // looper and not on the download thread; this lets it touch the notification and call
            // stopSelf.
            switch (msg.what) {
                case DOWN_OK:
                    // 下载完成
                    Uri uri = Uri.fromFile(UpdateVersionUtil.updateFile);
                    // 安装软件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Tapping the finished notification fires the ACTION_VIEW intent on the
                    // downloaded file, which hands the package to the system installer.
                    pendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, 0);
                    notification = new Notification.Builder(UpdateVersionService.this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(app_name).setContentText(getString(R.string.download_success)).setContentIntent(pendingIntent).build();
                    // Assigning the flags replaces the ongoing flag, so this notification can be
                    // dismissed and also clears itself when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // Reuses the progress notification's id, so the progress bar is replaced
                    // instead of a second entry appearing.
                    notificationManager.notify(R.layout.notification_update_version, notification);
                    // 停止服务
                    stopSelf();
                    break;
                case DOWN_ERROR:
                    notification = new Notification.Builder(UpdateVersionService.this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(app_name).setContentText(getString(R.string.download_failed)).build();
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(R.layout.notification_update_version, notification);
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system redelivers a null intent when it restarts a sticky service, and there is no
        // URL to use then, so the service stops without being restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        app_name = intent.getStringExtra("Key_App_Name");
        down_url = intent.getStringExtra("Key_Down_Url");

        // 创建文件
        UpdateVersionUtil.createFile(app_name);

        if (UpdateVersionUtil.isCreateFileSucess) {
            createNotification();
            createThread();
        } else {
            // The toast asks the user to insert a memory card, since the file could not be
            // created.
            Toast.makeText(this, "请插入内存卡", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        // The superclass default allows a sticky restart, and such a restart arrives as the null
        // intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void installApk() {
        Uri uri = Uri.fromFile(UpdateVersionUtil.updateFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void createThread() {
        new DownLoadThread().start();
    }

    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            // A run sends this message at most once: DOWN_OK after a positive byte count, or
            // DOWN_ERROR after any exception.
            Message message = new Message();
            try {
                long downloadSize = downloadUpdateFile(down_url, UpdateVersionUtil.updateFile.toString());
                if (downloadSize > 0) {
                    // 下载成功
                    message.what = DOWN_OK;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
            }
        }
    }

    public void createNotification() {
        // Starts with the ongoing flag so the user cannot swipe away the notification while the
        // download is running.
        notification = new Notification(R.mipmap.ic_launcher, app_name + getString(R.string.down_ing), System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        contentView = new RemoteViews(getPackageName(), R.layout.notification_update_version);
        contentView.setTextViewText(R.id.iv_notification_update_version_title, app_name + getString(R.string.down_ing));
        contentView.setTextViewText(R.id.tv_notification_update_version_percent, "0%");
        contentView.setProgressBar(R.id.progress_update_version_progress, 100, 0, false);
        notification.contentView = contentView;
        // Fetched here and kept in a field, because both the download loop and the handler post
        // through this manager.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(R.layout.notification_update_version, notification);
    }

    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int down_step = down_step_custom;
        int totalSize;
        int downloadCount = 0;
        int updateCount = 0;
        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        totalSize = httpURLConnection.getContentLength();
        // Only a 404 is rejected here. Other error statuses make getInputStream throw, and either
        // path reaches the thread's DOWN_ERROR branch.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = httpURLConnection.getInputStream();
            // Passing false truncates any earlier partial file before the new body is written.
            outputStream = new FileOutputStream(file, false);
            byte[] buff = new byte[1024];
            int readsize = 0;
            while ((readsize = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, readsize);
                downloadCount += readsize;
                // The first read always shows 3%. After that the view steps 3 points whenever the
                // real percentage minus 3 reaches the shown value; with 1000 total bytes it moves
                // to 6% once 600 bytes have arrived. Each read can step only once, so large reads
                // can leave the view behind the real percentage.
                if (updateCount == 0 || ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
                    updateCount += down_step;
                    contentView.setTextViewText(R.id.tv_notification_update_version_percent, updateCount + "%");
                    contentView.setProgressBar(R.id.progress_update_version_progress,  100, updateCount, false);
                    notification.contentView = contentView;
                    notificationManager.notify(R.layout.notification_update_version, notification);
                }
            }
        } finally {
            // The streams are closed and the connection released whether the copy finishes or
            // throws, and the exception still reaches the caller.
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // Returns the number of bytes written, which the thread uses to decide between success and
        // failure.
        return downloadCount;
    }
}
