/*
 * A FlowLayout whose children come from a TagAdapter: setAdapter registers the layout as the
 * adapter's data listener and builds the views, and each notifyDataChanged rebuilds them all.
 */
package com.pelrenia.uimodule.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签流式布局：标签控件由TagAdapter提供
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // adapter must not be null; the old adapter, if any, is not unregistered.
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Every child is removed and getView is called for each position, so views are not reused
        // between rebuilds.
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            addView(mTagAdapter.getView(this, i, mTagAdapter.getItem(i)));
        }
    }
}
