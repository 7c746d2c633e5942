/*
 * Mutable profile of the signed-in user, held entirely as server-provided strings. Every field has
 * a getter, and the editable ones also have setters. updateUser merges a later server response
 * into an existing instance by reflection. It copies only non-null instance fields, so a partial
 * response refreshes what it carries and leaves the rest intact. getIdpicture is a second accessor
 * for the same idPicture field.
 */
package com.pelrenia.originalitytreasure.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 登录用户（usermgrAction!login.do 返回的 data）。Constants.saveUserInfo 把它用 Gson
 * 转成 JSON 加密保存，启动时再读回；id 不为空即为已登录。
 */
public class LoginUser {
    /** 【id】：用户id */
    private String id;
    /** 【userName】：登录名 */
    private String userName;
    /** 【passwd】：密码的 MD5 */
    private String passwd;
    /** 【mobile】：手机号 */
    private String mobile;
    /** 【phone】：固定电话 */
    private String phone;
    /** 【email】：邮箱 */
    private String email;
    /** 【emailActivat】：邮箱是否已激活，"1" 已激活 */
    private String emailActivat;
    /** 【nickName】：昵称 */
    private String nickName;
    /** 【headPhoto】：头像地址 */
    private String headPhoto;
    /** 【headphotoOri】：头像 */
    private String headphotoOri;
    /** 【wechatNum】：微信号 */
    private String wechatNum;
    /** 【qq】：QQ号 */
    private String qq;
    /** 【address】：地址 */
    private String address;
    /** 【zipCode】：邮编 */
    private String zipCode;
    /** 【realName】：真实姓名 */
    private String realName;
    /** 【passportId】：证件号码 */
    private String passportId;
    /** 【idPicture】：证件照片（企业为营业执照） */
    private String idPicture;
    /** 【registtype】：注册类型，"1" 为企业 */
    private String registtype;
    /** 【userType】：认证状态（见 Constants） */
    private String userType;
    /** 【score】：积分 */
    private String score;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailActivat() {
        return emailActivat;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getHeadphotoOri() {
        return headphotoOri;
    }

    public void setHeadphotoOri(String headphotoOri) {
        this.headphotoOri = headphotoOri;
    }

    public String getWechatNum() {
        return wechatNum;
    }

    public void setWechatNum(String wechatNum) {
        this.wechatNum = wechatNum;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getRealName() {
        return realName;
    }

    public String getPassportId() {
        return passportId;
    }

    public String getIdPicture() {
        return idPicture;
    }

    public String getRegisttype() {
        return registtype;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * 与 getIdPicture 相同（旧版界面的写法）。
     */
    public String getIdpicture() {
        return idPicture;
    }

    /**
     * 用服务器返回的用户信息（旧版界面的 userInfoSearch、userInfoUpdate、realInfoSearch 的 data）
     * 更新本对象：返回里有的字段覆盖，没有的保留。
     */
    public void updateUser(LoginUser data) {
        // A null response is a no-op and leaves every stored value untouched.
        if (data == null) {
            return;
        }
        // No setAccessible call is made. Reading and writing the private fields works only because
        // the calling code is inside LoginUser itself, so moving this loop into another class
        // would make it throw.
        try {
            // getDeclaredFields lists only fields declared in this class, not inherited ones. A
            // field added here is merged automatically with no change to this method.
            for (Field field : LoginUser.class.getDeclaredFields()) {
                // Static fields are skipped, so any class-level field added later is never copied.
                // A null in the source means the value is absent and keeps the current value, so
                // this method can never clear a field. Example: if the current nickName is "a" and
                // email is "x", merging data with nickName "b" and a null email gives nickName "b"
                // and email "x".
                if (!Modifier.isStatic(field.getModifiers()) && field.get(data) != null) {
                    field.set(this, field.get(data));
                }
            }
        } catch (IllegalAccessException e) {
            // The checked reflection failure is rethrown as an unchecked IllegalStateException, so
            // callers need no try block but see a runtime exception.
            throw new IllegalStateException(e);
        }
    }
}
