/*
 * Runtime-retained method annotation read by ViewInjector; the annotated method may take either no
 * parameter or the clicked View.
 */
package com.ixdavan.lib.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注入：value为控件ID(可多个)，被注解的方法形如 public void xxx(View v)
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
