/*
 * Request parameters for real-name verification, built only through the two factories. Both send
 * userId, type, realName, passportId and idPicture, and the personal form also adds idPictureBack.
 */
package com.pelrenia.originalitytreasure.api.request;

import com.loopj.android.http.RequestParams;

/**
 * 实名认证提交（APIClient.realInfoUpdate）的参数，个人认证和企业认证各有一个创建方法。
 */
public class RealInfoUpdateRequest extends RequestParams {

    private RealInfoUpdateRequest(String userId, String type, String realName, String passportId, String idPicture) {
        put("userId", userId);
        put("type", type);
        put("realName", realName);
        put("passportId", passportId);
        put("idPicture", idPicture);
    }

    /**
     * 个人认证：姓名、身份证号和身份证正反面照片（OSS 对象名）
     */
    public static RealInfoUpdateRequest createPersonal(String userId, String type, String idPicture, String idPictureBack, String realName, String passportId) {
        // createPersonal takes the picture arguments before the name and number, so they are
        // reordered here into the constructor's order. Callers must follow each factory's own
        // argument order.
        RealInfoUpdateRequest params = new RealInfoUpdateRequest(userId, type, realName, passportId, idPicture);
        params.put("idPictureBack", idPictureBack);
        return params;
    }

    /**
     * 企业认证：企业名称、营业执照号码和营业执照照片（OSS 对象名）
     */
    public static RealInfoUpdateRequest createCompany(String userId, String type, String realName, String passportId, String idPicture) {
        return new RealInfoUpdateRequest(userId, type, realName, passportId, idPicture);
    }
}
