package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The app's gesture lock view of the gesture screens: it holds the gesture
 * pad (GestureDrawline) and is placed into the screen's container by setParentView.
 */
public class GestureContentView extends FrameLayout {

    private final GestureDrawline mDrawline;

    /**
     * @param isVerify true to check strokes against passWord, false to report each stroke as input
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        mDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(mDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows this view filling parent. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Clears the drawn stroke after delayMillis. */
    public void clearDrawlineState(long delayMillis) {
        mDrawline.clearDrawlineState(delayMillis);
    }
}
