/*
 * Compound view that inflates widage_add_data into itself and lets the caller set its label text
 * and the click action of its add area.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

/**
 *
 * 原创发现添加数据页面
 */
public class AddDataView extends LinearLayout {

    private LayoutInflater mInflater;
    private TextView nameView;
    private LinearLayout mLayout;

    public AddDataView(Context context) {
        super(context);
        init(context);
    }

    public AddDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }



    public void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflated without a parent and then added, so the layout root's layout_ attributes are
        // dropped and this LinearLayout's default params apply.
        View view = mInflater.inflate(R.layout.widage_add_data, null, false);
        addView(view);
        nameView = (TextView) view.findViewById(R.id.tv_page_name);
        mLayout = (LinearLayout) view.findViewById(R.id.ly_add_data);
    }

    /**
     * Must follow construction, since it uses the views found by init(Context); the label takes a
     * string resource id.
     */
    public void init(int nameStringId, OnClickListener listener) {
        nameView.setText(nameStringId);
        mLayout.setOnClickListener(listener);
    }



}
