package com.pelrenia.uimodule.util;

/**
 * 接口返回数据检查
 */
public class ResponseUtil {

    /**
     * Throws when the parsed response is null (e.g. an empty body). Callers run it inside the same
     * try as the parse, so the throw is reported like a data format error.
     */
    public static void checkResponse(Object response) {
        if (response == null) {
            throw new IllegalStateException("response is null");
        }
    }
}
