package com.pelrenia.originalitytreasure.network;

import android.text.TextUtils;

/**
 * The helper that turns a failed response status into the text shown to
 * the user.
 */
public class StatusMsg {

    /** 未登录或登录过期 */
    public static final int STATUS_NO_LOGIN = 1007;

    /**
     * The server's message when it sent one, else a text for the status (1010: empty list, 1031:
     * verification code expired).
     */
    public static String getStatusMsg(int status, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        switch (status) {
            case STATUS_NO_LOGIN:
                return "您还尚未登录或登录过期";
            case 1010:
                return "暂无数据";
            case 1031:
                return "验证码已过期";
            default:
                return "请求失败(" + status + ")";
        }
    }

    public static boolean isNoLogin(int status) {
        return status == STATUS_NO_LOGIN;
    }
}
