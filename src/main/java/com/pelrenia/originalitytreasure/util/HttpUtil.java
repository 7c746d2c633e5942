package com.pelrenia.originalitytreasure.util;

/**
 * Http工具类
 *
 */
public class HttpUtil {
}
