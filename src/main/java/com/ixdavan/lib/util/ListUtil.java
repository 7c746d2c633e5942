/*
 * Null-safe list check, so callers need no separate null test.
 */
package com.ixdavan.lib.util;

import java.util.List;

/**
 * 列表工具类
 */
public class ListUtil {

    /**
     * 列表为null或没有元素
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
