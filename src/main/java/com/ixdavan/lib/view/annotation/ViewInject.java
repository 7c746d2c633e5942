/*
 * Runtime-retained field annotation read by ViewInjector, which assigns the field the view with
 * this id, or null when that id is absent.
 */
package com.ixdavan.lib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注入：value为控件ID，由SimpleBaseActivity/BaseFragment在setContentView或inflate后用findViewById赋值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
