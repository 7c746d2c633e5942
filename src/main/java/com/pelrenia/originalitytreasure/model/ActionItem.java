/*
 * Menu entry model whose public fields are read directly by the menu view.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单（MenuPopView）中的一项：标题和可选的图标。
 */
public class ActionItem {
    /** 图标，为 null 时不显示 */
    public Drawable mDrawable;
    /** 标题 */
    public CharSequence mTitle;

    /**
     * @param titleId    标题的字符串资源
     * @param drawableId 图标资源，null 表示没有图标
     */
    public ActionItem(Context context, int titleId, Integer drawableId) {
        // Resolves the string resource to text and delegates, so both constructors follow the same
        // null-icon rule.
        this(context, context.getResources().getText(titleId), drawableId);
    }

    public ActionItem(Context context, CharSequence title, Integer drawableId) {
        this.mTitle = title;
        // drawableId is boxed so that null can mean no icon, in which case mDrawable stays null.
        if (drawableId != null) {
            this.mDrawable = context.getResources().getDrawable(drawableId);
        }
    }
}
