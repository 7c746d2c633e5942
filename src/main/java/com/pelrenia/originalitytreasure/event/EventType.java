package com.pelrenia.originalitytreasure.event;

/**
 * EventBus 事件类型
 */
public enum EventType {
    /** 登录 */
    LOGIN,
    /** 退出登录 */
    LOGOUT,
    /** 用户信息已更新 */
    UPDATE_USER
}
