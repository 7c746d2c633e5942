/*
 * Request parameters that copy a LoginUser's profile fields and the avatar into the server's form
 * names, for example getNickName into nickname.
 */
package com.pelrenia.originalitytreasure.api.request;

import com.loopj.android.http.RequestParams;
import com.pelrenia.originalitytreasure.model.LoginUser;

/**
 * 修改用户信息（APIClient.userInfoUpdate）的参数：头像（OSS 对象名，null 则不改）和用户的资料字段。
 */
public class UserInfoUpdateRequest extends RequestParams {

    public UserInfoUpdateRequest(String avatar, LoginUser user) {
        put("headphoto", avatar);
        // user must not be null; each getter is read only once, at construction.
        put("nickname", user.getNickName());
        put("phone", user.getPhone());
        put("mobile", user.getMobile());
        put("email", user.getEmail());
        put("zipCode", user.getZipCode());
        put("address", user.getAddress());
        put("wechatNum", user.getWechatNum());
    }
}
