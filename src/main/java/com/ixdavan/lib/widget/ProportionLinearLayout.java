/*
 * LinearLayout that can force a width-to-height ratio: the two ratio parts and which side to keep
 * come from XML attributes, and onMeasure turns the incoming specs into exact sizes for both sides
 * before normal linear measuring runs. With either part missing or not positive, it measures like
 * a plain LinearLayout.
 */
package com.ixdavan.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrenia.originalitytreasure.R;

public class ProportionLinearLayout extends LinearLayout {

    private int mWidth = 0;
    private int mHeight = 0;
    private boolean isWidth = true;  // 根据指定长度，按照比例计算另一个长度的值。

    public ProportionLinearLayout(Context context) {
        super(context);
    }

    public ProportionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    @TargetApi(11)
    public ProportionLinearLayout(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ProportionRelativeLayout);
        // Attributes are read by position in the ProportionRelativeLayout styleable: index 0 is
        // the width part, 1 the height part, 2 the keep-width flag; missing values give 0, 0 and
        // true, which leaves the ratio off.
        mHeight = mTypedArray.getInt(1, 0);
        mWidth = mTypedArray.getInt(0, 0);
        isWidth = mTypedArray.getBoolean(2, true);

        mTypedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeight > 0 && mWidth > 0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int childWidthSize;
            int childHeightSize;
            // Adjust width as necessary
            if (isWidth) {
                // 当宽度不变的时候，原宽度 * 指定高度 / 指定宽度，得到的值是，需要的高度值
                childWidthSize = getMeasuredWidth();
                // Integer maths truncates: a 301 px width with ratio 4:3 gives 301 * 3 / 4 = 225
                // px height.
                childHeightSize = (childWidthSize) * mHeight / mWidth;
            } else {
                // 当高度不变的时候，原高度 * 指定宽度 / 指定高度 得到的值是，需要的宽度值
                childHeightSize = getMeasuredHeight();
                childWidthSize = (childHeightSize) * mWidth / mHeight;
            }
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize,
                    View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    childHeightSize, View.MeasureSpec.EXACTLY);
        }
        // Receives either the exact specs built above or the original ones unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
