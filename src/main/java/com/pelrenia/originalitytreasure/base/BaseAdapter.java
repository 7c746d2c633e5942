/*
 * App-level list adapter base that only passes the context on to SimpleBaseAdapter.
 */
package com.pelrenia.originalitytreasure.base;

import android.content.Context;

import com.ixdavan.lib.SimpleBaseAdapter;

/**
 * 主版本列表适配器的基类：模板(getItemResource、getItemView、ViewHolder)与数据方法来自SimpleBaseAdapter
 */
public abstract class BaseAdapter<T> extends SimpleBaseAdapter<T> {

    public BaseAdapter(Context context) {
        super(context);
    }
}
