/*
 * RelativeLayout that keeps a width:height ratio set by XML attributes or by setProportionSize;
 * onMeasure replaces the parent's specs with exact sizes in that ratio before RelativeLayout
 * measures its children. The kept side comes from the parent's spec through getDefaultSize, and
 * the other side is derived from it.
 */
package com.ixdavan.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrenia.originalitytreasure.R;

public class ProportionRelativeLayout extends RelativeLayout {

    private int mWidth = 0;
    private int mHeight = 0;
    private boolean isWidth = true;  // 根据指定长度，按照比例计算另一个长度的值。

    public ProportionRelativeLayout(Context context) {
        super(context);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the width part, 1 the height part, 2 whether width is kept; defaults 0, 0 and
        // true mean no ratio until attributes or setProportionSize supply both parts.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ProportionRelativeLayout);
        mHeight = mTypedArray.getInt(1, 0);
        mWidth = mTypedArray.getInt(0, 0);
        isWidth = mTypedArray.getBoolean(2, true);

        mTypedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both parts must be positive, which also keeps the divisions below from dividing by zero.
        if (mHeight > 0 && mWidth > 0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int childWidthSize;
            int childHeightSize;
            // Adjust width as necessary
            if (isWidth) {
                // 当宽度不变的时候，原宽度 * 指定高度 / 指定宽度，得到的值是，需要的高度值
                childWidthSize = getMeasuredWidth();
                childHeightSize = (childWidthSize) * mHeight / mWidth;
            } else {
                // 当高度不变的时候，原高度 * 指定宽度 / 指定高度 得到的值是，需要的宽度值
                childHeightSize = getMeasuredHeight();
                // Height kept: 400 px high with ratio 16:9 gives 400 * 16 / 9 = 711 px wide, the
                // fraction dropped.
                childWidthSize = (childHeightSize) * mWidth / mHeight;
            }
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize,
                    View.MeasureSpec.EXACTLY);
            // Both specs become EXACTLY, so the layout and its children are measured against
            // exactly the computed size.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    childHeightSize, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passing zero or a negative value for either side turns the ratio off. The view is measured
     * again with the new values.
     */
    public void setProportionSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        this.requestLayout();
    }

}
