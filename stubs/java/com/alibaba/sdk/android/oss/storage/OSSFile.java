// Stand-in for the Aliyun OSS Android SDK 1.x OSSFile: one object of a bucket. Uploads are HTTP
// PUTs and downloads HTTP GETs of http://<hostId>/<bucket>/<objectKey>, signed with the bucket's
// STS token ("Authorization: OSS <accessKeyId>:<HMAC-SHA1 signature>" plus
// x-oss-security-token); both run on a background thread and report on the main looper.
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSFile {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OSSFile");
            t.setDaemon(true);
            return t;
        }
    });

    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;
    private boolean checkMd5;
    private final Map<String, String> xossHeaders = new LinkedHashMap<String, String>();

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /**
     * A null contentType is sent as application/octet-stream.
     */
    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        this.uploadFilePath = path;
        this.contentType = contentType;
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
    }

    /**
     * The upload then carries the file's Content-MD5.
     */
    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    /**
     * Sent with the upload as the header name given, e.g. "x-oss-server-side-encryption".
     */
    public void addXOSSMetaHeader(String name, String value) {
        xossHeaders.put(name, value);
    }

    /**
     * Sends the whole file in one PUT; onProgress follows each 64 KB sent.
     */
    public TaskHandler ResumableUploadInBackground(final SaveCallback callback) {
        final TaskHandler task = new TaskHandler();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                upload(task, callback);
            }
        });
        return task;
    }

    public TaskHandler downloadToInBackground(final String filePath, final GetFileCallback callback) {
        final TaskHandler task = new TaskHandler();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                download(task, filePath, callback);
            }
        });
        return task;
    }

    /**
     * http://<hostId>/<bucket>/<objectKey>?Expires=..&OSSAccessKeyId=..&Signature=.., valid for
     * the given seconds. accessKey is not used: the URL is signed with the STS token, which is
     * asked for on this thread when none is held.
     */
    public String getResourceURL(String accessKey, int availablePeriodInSeconds) {
        OSSFederationToken token = bucket.getToken();
        long expires = bucket.now() / 1000 + availablePeriodInSeconds;
        String signature = sign(token.getAccessKeySecret(), "GET\n\n\n" + expires + "\n" + resource());
        return "http://" + bucket.hostId + resource() + "?Expires=" + expires
                + "&OSSAccessKeyId=" + encode(token.getAccessKeyId())
                + "&Signature=" + encode(signature);
    }

    private void upload(final TaskHandler task, final SaveCallback callback) {
        HttpURLConnection conn = null;
        try {
            File file = new File(uploadFilePath);
            final int total = (int) file.length();
            String type = contentType != null ? contentType : "application/octet-stream";
            String md5 = checkMd5 ? md5Base64(file) : "";
            conn = open("PUT", type, md5);
            for (Map.Entry<String, String> h : xossHeaders.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[64 * 1024];
                int sent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (task.isCancelled()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    final int byteCount = sent;
                    post(task, new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(objectKey, byteCount, total);
                        }
                    });
                }
                out.close();
            } finally {
                in.close();
            }
            final int status = conn.getResponseCode();
            if (status >= 200 && status < 300) {
                post(task, new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(objectKey);
                    }
                });
            } else {
                final OSSException e = new OSSException(OSSException.ExceptionType.OSS_EXCEPTION,
                        status, new IOException("HTTP " + status));
                post(task, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(objectKey, e);
                    }
                });
            }
        } catch (final Exception e) {
            post(task, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(objectKey,
                            new OSSException(OSSException.ExceptionType.LOCAL_EXCEPTION, 0, e));
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void download(final TaskHandler task, final String filePath, final GetFileCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = open("GET", "", "");
            final int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                final OSSException e = new OSSException(OSSException.ExceptionType.OSS_EXCEPTION,
                        status, new IOException("HTTP " + status));
                post(task, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(objectKey, e);
                    }
                });
                return;
            }
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(filePath);
            try {
                byte[] buf = new byte[64 * 1024];
                int got = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (task.isCancelled()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    got += n;
                    final int byteCount = got;
                    post(task, new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(objectKey, byteCount, total);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            post(task, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(objectKey, filePath);
                }
            });
        } catch (final Exception e) {
            post(task, new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(objectKey,
                            new OSSException(OSSException.ExceptionType.LOCAL_EXCEPTION, 0, e));
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A signed request for this object. The signature covers method, Content-MD5, Content-Type,
     * Date and /<bucket>/<objectKey>.
     */
    private HttpURLConnection open(String method, String type, String md5) throws IOException {
        OSSFederationToken token = bucket.getToken();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date(bucket.now()));
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + bucket.hostId + resource()).openConnection();
        conn.setConnectTimeout(bucket.conf.getConnectTimeout());
        conn.setReadTimeout(bucket.conf.getSocketTimeout());
        conn.setRequestMethod(method);
        conn.setRequestProperty("Date", date);
        if (type.length() > 0) {
            conn.setRequestProperty("Content-Type", type);
        }
        if (md5.length() > 0) {
            conn.setRequestProperty("Content-MD5", md5);
        }
        conn.setRequestProperty("x-oss-security-token", token.getSecurityToken());
        // The string to sign here stops at the resource. Real OSS V1 signing also puts the
        // lowercase, sorted x-oss- headers (the security token and any addXOSSMetaHeader entries)
        // between Date and the resource. So these headers are sent but not signed in this stub.
        String signature = sign(token.getAccessKeySecret(),
                method + "\n" + md5 + "\n" + type + "\n" + date + "\n" + resource());
        conn.setRequestProperty("Authorization", "OSS " + token.getAccessKeyId() + ":" + signature);
        return conn;
    }

    private String resource() {
        return "/" + bucket.bucketName + "/" + objectKey;
    }

    /**
     * Runs r on the main looper unless the task has been cancelled by then.
     */
    private static void post(final TaskHandler task, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!task.isCancelled()) {
                    r.run();
                }
            }
        });
    }

    private static String sign(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Base64(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
