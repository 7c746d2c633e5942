/*
 * Turns a Java string into Base64 text for callers.
 */
package com.pelrenia.uimodule.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码
 */
public class Base64Util {

    /**
     * 字符串(UTF-8)的标准Base64编码，不换行，带"="补位
     */
    public static String encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
