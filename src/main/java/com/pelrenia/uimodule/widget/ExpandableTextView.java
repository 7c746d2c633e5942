/*
 * A vertical LinearLayout that builds its own two children, a text view and a clickable toggle
 * below it, and folds the text to six lines when it is longer. setText and onClick set mRelayout
 * and request a layout; the next onMeasure then measures the text unfolded to count its lines, and
 * only when it has more than six does it apply the line limit, label and show the toggle and
 * measure again. Measures without mRelayout keep the last limit and toggle as they are.
 */
package com.pelrenia.uimodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的文字：超过6行时收起显示6行，下方“全文/收起”切换。子控件由本类创建，布局中不需要子控件。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener {
        /**
         * 点击切换后回调，isExpanded为切换后的状态
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private static final int MAX_COLLAPSED_LINES = 6;

    private TextView mTextView;
    private TextView mToggleView;
    private boolean mCollapsed = true;
    /**
     * Set by setText and onClick and cleared by the next onMeasure, so the two-pass measure runs
     * once per change.
     */
    private boolean mRelayout;
    private OnExpandStateChangeListener mListener;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggleView = new TextView(context);
        mToggleView.setTextColor(0xff3f7fbf);
        mToggleView.setPadding(0, 8, 0, 8);
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(this);
        addView(mToggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置文字及是否展开(列表中用来恢复每行的展开状态)
     */
    public void setText(CharSequence text, boolean isExpanded) {
        // The given state is kept even for short text; it only shows once the text passes six
        // lines.
        mCollapsed = !isExpanded;
        mRelayout = true;
        mTextView.setText(text);
        requestLayout();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mRelayout = true;
        requestLayout();
        if (mListener != null) {
            // The listener gets the new state at once, before the layout that applies it has run.
            mListener.onExpandStateChanged(mTextView, !mCollapsed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measures the full text first to learn whether it needs the toggle at all.
        mToggleView.setVisibility(GONE);
        mTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Six lines or fewer: the toggle stays hidden and the first pass's size stands, so exactly
        // 6 lines show no toggle while 7 lines do.
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mTextView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggleView.setText(mCollapsed ? "全文" : "收起");
        mToggleView.setVisibility(VISIBLE);
        // Measured again because the line limit and the now visible toggle change the height the
        // first pass found.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
