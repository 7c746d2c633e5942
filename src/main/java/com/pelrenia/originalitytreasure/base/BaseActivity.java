/*
 * Base activity that keeps the screen on for every subclass and gives it helpers to fill a shared
 * header: a back button that closes the activity, a title, and an optional right-side image or
 * text button. Each helper looks up its view by ID and does nothing when the current layout lacks
 * that view, so a screen may include only part of the header. The helpers call findViewById, so
 * they only work once the content view has been set.
 */
package com.pelrenia.originalitytreasure.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdavan.lib.SimpleBaseActivity;
import com.pelrenia.originalitytreasure.R;

public abstract class BaseActivity extends SimpleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置屏幕永远不会锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 初始化标题，使用@id/iv_header_back和@id/tv_header_title（若存在）
     * 
     * @param resourceId 标题内容ID
     */
    protected void initHeader(int resourceId) {
        // The back view is optional. When it is present, a click just finishes this activity and
        // sets no result here.
        View btnBack = findViewById(R.id.iv_header_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The cast assumes that any layout containing tv_header_title uses a TextView for it.
        // resourceId goes to setText(int), so it must be a string resource ID, not a number to
        // display.
        TextView tvTitle = (TextView) findViewById(R.id.tv_header_title);
        if (tvTitle != null) {
            tvTitle.setText(resourceId);
        }
    }

    /**
     * 初始化标题，使用@id/iv_header_back和@id/tv_header_title（若存在）
     * 
     * @param title 标题内容
     */
    protected void initHeader(String title) {
        View btnBack = findViewById(R.id.iv_header_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Works like the int overload but shows the given text as is.
        TextView tvTitle = (TextView) findViewById(R.id.tv_header_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the back button also gives up its space in the header.
     */
    protected void hideBack() {
        View btnBack = findViewById(R.id.iv_header_back);
        if (btnBack != null) {
            btnBack.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化标题，如果存在@id/iv_header_right图片（不包括文字）
     * 
     * @param titleId 标题内容ID
     * @param rightDraResId 图片按钮图片ID
     * @param listener 图片按钮点击事件
     */
    protected void initHeader(int titleId, int rightDraResId, View.OnClickListener listener) {
        // The int title overload runs first, so the back button and title are set before the right
        // image.
        initHeader(titleId);

        final ImageView menus = (ImageView) findViewById(R.id.iv_header_right);
        if (menus != null) {
            // Forced VISIBLE because the layout may hide it; setHeaderRightVisibility can hide it
            // again later.
            menus.setVisibility(View.VISIBLE);
            menus.setImageResource(rightDraResId);
            menus.setOnClickListener(listener);
        }

    }

    /**
     * 初始化标题，如果存在@id/iv_header_right_text文字按钮
     * 
     * @param titleId 标题内容ID
     * @param rightStrId 右侧文字ID
     * @param listener 文字按钮点击事件
     */
    protected void initHeaderRightText(int titleId, int rightStrId, View.OnClickListener listener) {
        // The title and back button are set through initHeader(int); the right text view is cast
        // to TextView even though its ID carries the iv_ prefix.
        initHeader(titleId);
        final TextView menusTv = (TextView) findViewById(R.id.iv_header_right_text);
        if (menusTv != null) {
            menusTv.setVisibility(View.VISIBLE);
            menusTv.setText(rightStrId);
            menusTv.setOnClickListener(listener);
        }
    }

    /**
     * 初始化标题，如果存在@id/iv_header_right_text文字按钮
     * 
     * @param title 标题内容
     * @param rightText 右侧文字
     * @param listener 文字按钮点击事件
     */
    protected void initHeaderRightText(String title, String rightText, View.OnClickListener listener) {
        initHeader(title);
        final TextView menusTv = (TextView) findViewById(R.id.iv_header_right_text);
        if (menusTv != null) {
            menusTv.setVisibility(View.VISIBLE);
            menusTv.setText(rightText);
            menusTv.setOnClickListener(listener);
        }
    }

    /**
     * 显示右侧文字按钮并设置文字和点击事件
     */
    protected void setRightText(int resourcesTextId, View.OnClickListener listener) {
        // Unlike initHeaderRightText, this leaves the title and back button untouched, so it can
        // run after the header is already set up.
        final TextView menusTv = (TextView) findViewById(R.id.iv_header_right_text);
        if (menusTv != null) {
            menusTv.setVisibility(View.VISIBLE);
            menusTv.setText(resourcesTextId);
            menusTv.setOnClickListener(listener);
        }
    }

    /**
     * 设置右侧图片按钮显示或隐藏
     * 
     * @param visibility 可见性
     */
    protected void setHeaderRightVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and affects only the image button, not the text
        // button.
        final ImageView menus = (ImageView) findViewById(R.id.iv_header_right);
        if (menus != null) {
            menus.setVisibility(visibility);
        }
    }
}
