/*
 * Wraps the OSS SDK for uploads, downloads and signed URLs through a lazily created singleton
 * whose services and buckets are static and shared. init builds them only when Constants holds OSS
 * info, and the upload, download and URL methods call init or check that info first, returning
 * null or the input unchanged when nothing could be set up. Every OSSService is configured by
 * initSTS with federation-token authentication, the server's base time and client timeouts. Tokens
 * come from FederationTokenGetter using the logged-in user's credentials, or guest ones when
 * nobody is logged in. uploadFile stores objects under a platform/user/date prefix, while
 * ossUpLoadFile uses the key as given.
 */
package com.pelrenia.originalitytreasure.oss;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.uimodule.util.MD5;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述:OSS服务
 */
public class OSSUtil {
    /**
     * Single instance created by getInstance under its lock.
     */
    private static OSSUtil ossUtil;
    private static OSSService commonService;// 通用OSSService
    private static OSSBucket commonBucket;// commonBucket
    private static final String PLATFORM = "android";
    private static final String DATE_FORMAT = "yyyyMMdd";
    private static OSSBucket imageBucket;// imageBucket

    private OSSUtil() {
    }

    public static synchronized OSSUtil getInstance() {
        if (ossUtil == null) {
            ossUtil = new OSSUtil();
        }
        return ossUtil;
    }

    public void init() {
        // Without OSS info nothing is built, so the static service and bucket fields stay null and
        // callers take their fallback paths.
        if (Constants.getOssInfo() != null) {
            initCommonBucket();
            initImageBucket();
        }
    }

    /**
     * 初始化默认的oss
     */
    private void initCommonBucket() {
        // Rebuilt whenever either field is still null, otherwise reused.
        if (commonService == null || commonBucket == null) {
            String commonStorage = Constants.getOssInfo().getDatacenter();
            commonService = initSTS(commonStorage);
            String bucketName = Constants.getOssInfo().getBucketName();
            commonBucket = commonService.getOssBucket(bucketName);
        }
    }

    /**
     * 初始化图片处理的oss
     */
    private void initImageBucket() {
        // Uses the image-storage host but the same bucket name as the common bucket.
        if (imageBucket == null) {
            String imageStorage = Constants.getOssInfo().getImgstorage();
            String bucketName = Constants.getOssInfo().getBucketName();
            OSSService imageService = initSTS(imageStorage);
            imageBucket = imageService.getOssBucket(bucketName);
        }
    }

    /**
     * Configures a service for the given host: federation-token auth, a token getter, the server
     * base time and a client configuration.
     */
    private OSSService initSTS(String host) {
        OSSService ossService = OSSServiceProvider.getService();
        ossService.setApplicationContext(App.getAppContext());
        ossService.setGlobalDefaultHostId(host);
        ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
        ossService.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            @Override
            public OSSFederationToken getFederationToken() {
                String userName = "$sightseer$";
                String pwd = MD5.getMd5("GUEST_PASSWORD");
                if (Constants.hashLogin()) {
                    userName = Constants.getUserInfo().getUserName();
                    pwd = Constants.getUserInfo().getPasswd();
                }
                FederationToken token = FederationTokenGetter.getToken(userName, pwd);
                return new OSSFederationToken(token.getAccessKeyId(),
                        token.getAccessKeySecret(), token.getSecurityToken(),
                        token.getExpiration());
            }
        });

        // The OSS info's base time, in epoch seconds, is given to the SDK as its standard time.
        long baseTime = Constants.getOssInfo().getBasetime();
        ossService.setCustomStandardTimeWithEpochSec(baseTime);
        ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts of 15 000 ms each, with at most 50 connections.
        conf.setConnectTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);
        return ossService;
    }

    /**
     * 上传文件
     *
     * @param objectKey   上传文件的key
     * @param filePath    文件路径
     * @param contentType 多媒体类型 *
     * @return
     */
    public TaskHandler uploadFile(String objectKey, String filePath, String contentType, SaveCallback callback) {
        // init may create commonService here; a null service afterwards means there was no OSS
        // info, and the method returns null.
        init();
        TaskHandler handler = null;
        if (null == commonService) {// 没有获取到oss的info
            return handler;
        }
        // Key becomes android/<userId>/<yyyyMMdd>/<objectKey>.
        String path = initUploadPath(objectKey);
        OSSFile ossFile = commonService.getOssFile(commonBucket, path);
        try {
            // A missing file is only printed, and the upload is still started.
            ossFile.setUploadFilePath(filePath, contentType);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The upload checks its MD5 and requests AES256 server-side encryption.
        ossFile.enableUploadCheckMd5sum();
        ossFile.addXOSSMetaHeader("x-oss-server-side-encryption", "AES256");
        handler = ossFile.ResumableUploadInBackground(callback);
        return handler;
    }

    /**
     * 上传文本文件: uploads under objectKey as given (no user/date prefix) to the bucket of the OSS
     * info, reached through the host ossUrl, with the given Content-MD5.
     */
    public TaskHandler ossUpLoadFile(String ossUrl, String objectKey, String filePath, String contentMD5, SaveCallback callback) {
        // Does not go through init; initSTS configures a service for the given host on every call.
        if (null == Constants.getOssInfo()) {// 没有获取到oss的info
            return null;
        }
        OSSService service = initSTS(ossUrl);
        OSSFile ossFile = service.getOssFile(service.getOssBucket(Constants.getOssInfo().getBucketName()), objectKey);
        try {
            ossFile.setUploadFilePath(filePath, "text/plain");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Expects the Base64 form produced by getContentMD5, not a hex string.
        ossFile.addXOSSMetaHeader("Content-MD5", contentMD5);
        ossFile.addXOSSMetaHeader("x-oss-server-side-encryption", "AES256");
        return ossFile.ResumableUploadInBackground(callback);
    }

    /**
     * The Content-MD5 header value (Base64 of the digest bytes) of a hex MD5.
     */
    public static String getContentMD5(String md5Hex) {
        // Each pair of hex digits becomes one byte, e.g. "0a1b" gives bytes 0x0A and 0x1B, which
        // encode to "Chs="; an odd trailing digit is dropped because the length is halved with
        // integer division.
        byte[] digest = new byte[md5Hex.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            // The cast keeps the bit pattern, so "ff" parses to 255 and is stored as -1.
            digest[i] = (byte) Integer.parseInt(md5Hex.substring(i * 2, i * 2 + 2), 16);
        }
        // NO_WRAP keeps the header value on one line.
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /**
     * 构造图片路径
     *
     * @param objectKey
     * @return
     */
    private String initUploadPath(String objectKey) {
        // Users who are not logged in share the "tmp" folder.
        String userId = "tmp";
        if (Constants.hashLogin()) {
            userId = Constants.getUserInfo().getId();
        }

        // Formatted in the device's default time zone, so the date folder is the local day; e.g.
        // key "a.jpg" for a guest gives "android/tmp/<yyyyMMdd>/a.jpg".
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        String currDate = format.format(new Date().getTime());
        StringBuffer sb = new StringBuffer();
        sb.append(PLATFORM);
        sb.append(File.separator);
        sb.append(userId);
        sb.append(File.separator);
        sb.append(currDate);
        sb.append(File.separator);
        sb.append(objectKey);
        return sb.toString();
    }

    /**
     * 下载文件
     *
     * @param fileUrl         文件下载路径
     * @param filePath        文件保存路径
     * @param getFileCallback 下载文件回调
     * @return
     */
    public TaskHandler downloadFile(String fileUrl, String filePath, GetFileCallback getFileCallback) {
        if (fileUrl.contains("?")) {
            int wenhao = fileUrl.indexOf("?");
            fileUrl = fileUrl.substring(0, wenhao);
        }
        if (fileUrl.contains("http://")) {
            fileUrl = fileUrl.substring(7);
        } else if (fileUrl.contains("https://")) {
            fileUrl = fileUrl.substring(8);
        }
        String bucket = fileUrl.substring(0, fileUrl.indexOf("."));
        String object = fileUrl.substring(fileUrl.indexOf("/") + 1);
        // Parsing happens before init, so a malformed URL fails even when OSS info is missing.
        init();
        if (null == commonService) {// 没有获取到oss的info
            return null;
        }
        // The bucket named in the URL is used, not commonBucket.
        OSSBucket ossBucket = commonService.getOssBucket(bucket);
        OSSFile ossFile = new OSSFile(ossBucket, object);
        return ossFile.downloadToInBackground(filePath, getFileCallback);
    }

    public interface Listener {
        void onSuccess(int totalSize, String objectKey);
    }

    public String getFileUrl(String ossPath) {
        // Null or empty paths are returned as they are.
        if (TextUtils.isEmpty(ossPath)) {
            return ossPath;
        }
        init();
        if (null == commonBucket) {
            return ossPath;
        }
        if (ossPath.contains("?")) {
            int wenhao = ossPath.indexOf("?");
            ossPath = ossPath.substring(0, wenhao);
        }
        if (ossPath.contains("oss://")) {
            ossPath = ossPath.substring(6);
        } else if (ossPath.contains("http://")) {
            ossPath = ossPath.substring(7);
            ossPath = ossPath.substring(ossPath.indexOf("/") + 1);
        } else if (ossPath.contains("https://")) {
            ossPath = ossPath.substring(8);
            ossPath = ossPath.substring(ossPath.indexOf("/") + 1);
        }
        OSSFile ossFile = new OSSFile(commonBucket, ossPath);
        String url = "";
        try {
            // On any exception the empty string is returned rather than the original path.
            url = ossFile.getResourceURL("123", 123 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 获取图片处理bucket下的image路径
     */
    public String getProcessedImageUrl(String ossPath) {
        if (TextUtils.isEmpty(ossPath)) {
            return ossPath;
        }
        init();
        if (null == imageBucket) {
            return ossPath;
        }
        ossPath = removeOSSProtocol(ossPath);
        OSSFile ossFile = new OSSFile(imageBucket, ossPath);
        String url = "";
        try {
            url = ossFile.getResourceURL("123", 123 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private String removeOSSProtocol(String ossPath) {
        // startsWith here, whereas getFileUrl tests with contains.
        if (ossPath.startsWith("oss://")) {
            return ossPath.substring(6);
        }
        return ossPath;
    }
}
