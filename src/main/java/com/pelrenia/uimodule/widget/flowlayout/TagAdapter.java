/*
 * Supplies a TagFlowLayout's tag views from a list held by reference; notifyDataChanged tells the
 * registered layout to rebuild every tag view from that list.
 */
package com.pelrenia.uimodule.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的适配器：数据为构造时传入的列表(调用方修改列表后调用notifyDataChanged)
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        // A null list counts as empty, though getItem would then throw.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * 数据变化后重建全部标签
     */
    public void notifyDataChanged() {
        // Only one listener is kept, the layout last given this adapter by setAdapter; before that
        // the call does nothing.
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    /**
     * 第position个标签的控件
     */
    public abstract View getView(FlowLayout parent, int position, T t);
}
