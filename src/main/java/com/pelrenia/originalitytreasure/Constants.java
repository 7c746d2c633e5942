/*
 * Holds app-wide constants and static state: the logged-in user, OSS info, screen size, app
 * version and channel, and storage folder paths. The user is kept as JSON in the USER_INFO file
 * through CryptoUtil. initUserInfo reads it into sUserInfo, saveUserInfo and logout rewrite the
 * file and then reload it, and hashLogin and getUserInfo reload whenever sUserInfo is null. The
 * role checks first require hashLogin, then compare getUserType or getRegisttype with fixed codes.
 * initValue, called from App.onCreate, fills the screen size, applies the seven-day login expiry,
 * loads the user and reads version info.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.util.CryptoUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.uimodule.util.AppInfoUtil;
import com.pelrenia.uimodule.util.LogUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {

    /**
     * User decoded from the USER_INFO file; null means logged out, or the file was empty or
     * unreadable.
     */
    private static LoginUser sUserInfo;
    private static OSSInfo sOssInfo;

    public static final int TYPE_DOCUMENT = 1;
    public static final int TYPE_PIC = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_TXT = 6;
    public static final int TYPE_PICS = 7;

    public static final int BASE_SCREEN_WIDTH = 540;
    public static final int BASE_SCREEN_HEIGHT = 960;
    /**
     * Set by initScreenSize from display metrics, or to the 540x960 base when a metric reads zero.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static final String USER_TYPE_NO_VALIDATION = "0";// 未认证
    private static final String USER_TYPE_AUTHENTICATED = "1";
    public static final String USER_TYPE_SUBMITTED_FOR_VERIFICATION = "2";// 已提交待审核

    /**
     * 注册类型：1：企业端注册
     */
    public static final String REGIST_TYPE_COMPANY = "1"; // 企业注册
    /**
     * 登录类型：1：第三方登陆
     */
    public static final String SIGN_IN_TYPE_THIRD_PARTY_LOGIN = "1";

    public static final String TYPE_SECRETSTATE_OPEN = "1"; // 公开
    public static final String TYPE_SECRETSTATE_PRIVATE = "2"; // 不公开
    public static final String TYPE_SECRETSTATE_ALL = "3"; // 全部
    public static final String TYPE_SECRETSTATE_OPEN_STR = "公开";

    public static final int LIST_LOAD_COUNT = 10; // 数据列表分页加载，一次10条
    public static final int LIST_LOAD_COUNT_MORE = 15; // 数据列表分页加载，一次15条
    public static final int MAX_NAME_LENGTH = 15;

    public static final boolean IS_DEV = false;

    public static boolean HAS_pushed = false; // 用户标记全局是否跳转到推送消息详情

    private static final String APP_CHANNEL_KEY = "APP_CHANNEL";

    /**
     * Throws NumberFormatException for null or non-numeric input; for example "7" gives 7, which
     * equals TYPE_PICS.
     */
    public static int getType(String type) {
        return Integer.parseInt(type);
    }


    static {
        // Runs on first use of Constants. Loading Directorys here needs App.getAppContext() to be
        // non-null already, otherwise class initialization fails.
        makeDirectoriesIngoreMedia();
    }

    // 增加不受媒体库影响的文件夹
    public static void makeDirectoriesIngoreMedia() {
        makeDirectoryIngoreMedia(Directorys.TEMP);
        makeDirectoryIngoreMedia(Directorys.LOG);
        makeDirectoryIngoreMedia(Directorys.CACHE);
        makeDirectoryIngoreMedia(Directorys.DOWNLOAD);
        makeDirectoryIngoreMedia(Directorys.COMPANY);
        makeDirectoryIngoreMedia(Directorys.LOCAL); // 缓存的本地临时文件
    }

    // 增加不受媒体库影响的文件夹
    public static void makeDirectoryIngoreMedia(String path) {
        try {
            // mkdirs also creates missing parents and returns false, without throwing, when it
            // cannot create them; exceptions such as a SecurityException are logged and swallowed.
            new File(path).mkdirs();
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    /**
     * 是否是认证用户
     * @return
     */
    public static boolean isAuthenticated() {
        if (hashLogin()) {
            // hashLogin has just confirmed a stored user, so getUserInfo() is non-null when
            // getUserType is called.
            if ("5".equals(getUserInfo().getUserType())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否是认证审核失败
     * @return
     */
    public static boolean isAuthenticatedError() {
        if (hashLogin()) {
            if ("3".equals(getUserInfo().getUserType())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 是否未认证
     * @return
     */
    public static boolean isNoAuthenticated() {
        // An empty or null user type is treated the same as USER_TYPE_NO_VALIDATION "0".
        if (hashLogin() &&
                (TextUtils.isEmpty(getUserInfo().getUserType())
                        || Constants.USER_TYPE_NO_VALIDATION.equals(getUserInfo().getUserType()))) {
            return true;
        }
        return false;
    }


    /**
     * 是否正在认证
     * @return
     */
    public static boolean isAudit() {
        // Four codes match here: "1", "2", "4" and "6". While logged in, each getUserInfo() call
        // returns the same cached object.
        if (hashLogin() &&
                ("4".equals(getUserInfo().getUserType())  || "1".equals(getUserInfo().getUserType())
                   ||USER_TYPE_SUBMITTED_FOR_VERIFICATION.equals(getUserInfo().getUserType()) || "6".equals(getUserInfo().getUserType()))) {
            return true;
        }
        return false;
    }

    /**
     * 初始化常量
     */
    public static void initValue(Context context) {
        // 初始化屏幕大小
        initScreenSize(context);
        // 查询登录日期
        checkLoginDate();
        // 初始化用户信息
        initUserInfo();
        // 设备信息
        AppInfo.init(context);
    }

    /**
     * 保存登录时间
     */
    public static void saveLoginDate() {
        // Stores only the calendar day, so checkLoginDate compares days, not times of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        App.getPreferencesManager().commonSave("login_date", today);
    }

    /**
     * 校验登录时间，如果超过7天则自动登出
     */
    private static void checkLoginDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 获取登录日期
        String goDate = App.getPreferencesManager().commonGet("login_date", "");
        if (!TextUtils.isEmpty(goDate)) {
            // 获取当前日期
            String todayDate = sdf.format(new Date());
            try {
                // 计算天数
                Date beginDate = sdf.parse(goDate);
                Date endDate = sdf.parse(todayDate);
                // Integer division by 86,400,000 ms. A date saved eight days before today gives 8,
                // which is above 7, so logout runs. A date later than today gives a negative value
                // and returns.
                long day = (endDate.getTime() - beginDate.getTime()) / (1000 * 60 * 60 * 24);
                if (day <= 7) { // 如果登录天数小于七天，打开APP不用登录继续进入
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
            // 超过七天，登出
            logout();
        }
    }

    /**
     * 初始化屏幕大小
     */
    private static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // A zero metric is replaced by the matching 540 or 960 base value.
        if (screenWidth == 0) {
            screenWidth = BASE_SCREEN_WIDTH;
        }
        if (screenHeight == 0) {
            screenHeight = BASE_SCREEN_HEIGHT;
        }
        LogUtils.d("screenWidth = " + screenWidth);
        LogUtils.d("screenHeight = " + screenHeight);
    }

    /**
     * 记录用户信息
     */
    public static void saveUserInfo(LoginUser user) {
        // 用户信息
        try {
            Gson gson = new Gson();
            String json = NBSGsonInstrumentation.toJson(gson, user);
            // On any exception only a warning is logged; initUserInfo below still runs and reloads
            // from the file.
            CryptoUtil.encrypting(FileName.USER_INFO, json);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        initUserInfo();
    }

    /**
     * logout
     */
    public static void logout() {
        // Gesture failure counters are reset so the next login starts from zero attempts.
        App.getPreferencesManager().userSave("wrongGestureCount_modify", 0);
        App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);

        // initUserInfo then re-reads the emptied file and sets sUserInfo to null when it gets
        // empty, failing or unparseable text, so hashLogin returns false afterwards.
        FileUtil.writeFile(App.getAppContext(), FileName.USER_INFO, "");
        initUserInfo();
    }

    public static OSSInfo getOssInfo() {
        return sOssInfo;
    }

    public static synchronized void setOssInfo(OSSInfo mOssInfo) {
        Constants.sOssInfo = mOssInfo;
    }

    // 获取用户信息
    public static LoginUser getUserInfo() {
        // Reloads from the file when nothing is cached. It still returns null when no user is
        // stored, so callers check hashLogin first.
        if (sUserInfo == null) {
            // 初始化登录信息
            initUserInfo();
        }
        return sUserInfo;
    }

    /**
     * 判断登录角色是否是企业
     *
     * @return
     */

    public static boolean isCompany() {
        if (hashLogin()) {
            if (Constants.REGIST_TYPE_COMPANY.equals(getUserInfo().getRegisttype())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断登录角色是否有营业执照
     *
     * @return
     */
    public static boolean isZhizhoa() {
        if (hashLogin() && REGIST_TYPE_COMPANY.equals(getUserInfo().getRegisttype())
                && !TextUtils.isEmpty(getUserInfo().getIdPicture())) {
            return true;
        }
        return false;
    }

    /**
     * 是否登录
     *
     * @return
     */
    public static boolean hashLogin() {
        // While logged out sUserInfo stays null, so each call re-reads and decodes the file.
        if (sUserInfo == null) {
            // 初始化登录信息
            initUserInfo();
        }
        // A stored user with an empty id counts as logged out.
        if (sUserInfo != null && !TextUtils.isEmpty(sUserInfo.getId())) {
            return true;
        }
        return false;
    }

    // ====================初始化方法====================//

    private static void initUserInfo() {
        // 用户信息
        String txt = null;
        try {
            // Decryption errors are logged and treated as no stored user.
            txt = CryptoUtil.decrypting(FileName.USER_INFO);
        } catch (Exception e) {
            LogUtils.w(e);
            sUserInfo = null;
        }
        if (!TextUtils.isEmpty(txt)) {
            try {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass captures LoginUser as the Gson target type.
                Type type = new TypeToken<LoginUser>() {
                }.getType();
                sUserInfo = (LoginUser) NBSGsonInstrumentation.fromJson(gson, txt, type);
            } catch (Exception e) {
                LogUtils.e(e.toString());
                sUserInfo = null;
            }
        } else {
            sUserInfo = null;
        }
    }

    /**
     * 是否是我发布的
     */
    public static boolean isMyPublishedOri(String oriId) {
        if (!hashLogin()) {
            return false;
        }

        // hashLogin guarantees a non-empty id here; a null oriId simply returns false.
        return getUserInfo().getId().equals(oriId);
    }

    /**
     * Version and channel info, read once by initValue; the getters return null or 0 until then.
     */
    public static class AppInfo {

        private static String _versionName;
        private static long _versionCode;
        private static String _platform;

        public static String getVersionName() {
            return _versionName;
        }

        // 命名规则错误，应为versionCode
        public static long getVsersionCode() {
            return _versionCode;
        }

        public static String getPlatform() {
            return _platform;
        }

        /**
         * The version fields are set before the channel lookup, so a missing APP_CHANNEL meta-data
         * entry only leaves _platform unset.
         */
        private static void init(Context context) {
            _versionName = AppInfoUtil.getVsersionName(context);
            _versionCode = AppInfoUtil.getVersionCode(context);
            try {
                _platform = AppInfoUtil.getMetaDate(context, APP_CHANNEL_KEY);
                LogUtils.d("app 渠道:" + _platform);
            } catch (Exception e) {
                LogUtils.e("Manifest文件获得应用渠道失败！！！ error:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用的售出渠道(市场): the package that installed the app, read once on a background thread
     * at start (WelcomeAct); null when it was installed another way.
     */
    public static class Seller {

        private static String _seller;
        /**
         * A separate flag is needed because a null installer is a valid cached answer; without it
         * the lookup would repeat on every call.
         */
        private static boolean _loaded;

        public static synchronized String getSeller() {
            if (!_loaded) {
                Context context = App.getAppContext();
                _seller = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                _loaded = true;
            }
            return _seller;
        }
    }

    /**
     * Non-static inner class; its field is still usable as FileName.USER_INFO because it is a
     * compile-time String constant.
     */
    public class FileName {
        public static final String USER_INFO = "user_info";
    }

    public static class Directorys {
        public static String SDCARD = Environment.getExternalStorageDirectory().toString();
        /**
         * Every path ends with File.separator, so names are appended directly; for example TEMP is
         * the external storage path, then app_directory_name, then temp/.
         */
        public static final String ROOT =
                SDCARD + File.separator + App.getAppContext().getString(R.string.app_directory_name) + File.separator;
        public static final String TEMP = ROOT + "temp" + File.separator;
        public static final String LOG = ROOT + "log" + File.separator;
        public static final String CACHE = ROOT + "cache" + File.separator;
        public static final String DOWNLOAD = ROOT + "download" + File.separator;
        /**
         * COMPANY nests inside DOWNLOAD. DOCUMENT and CYB_DOWNLOAD are not among the folders
         * makeDirectoriesIngoreMedia creates, and CYB_DOWNLOAD sits outside ROOT.
         */
        public static final String COMPANY = DOWNLOAD + "company" + File.separator;
        public static final String DOCUMENT = ROOT + "document" + File.separator;
        public static final String LOCAL = ROOT + "local" + File.separator;
        public static final String CYB_DOWNLOAD = SDCARD + File.separator + "cybDownload" + File.separator;
    }
}
