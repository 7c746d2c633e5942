package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's small preview of a gesture: a 3x3 grid of dots, numbered 1 to 9
 * row by row, in which the dots of the set path are filled.
 */
public class LockIndicator extends View {

    private String mPath = "";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context) {
        super(context);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** path is a gesture code such as "1235"; "" clears the dots. */
    public void setPath(String path) {
        mPath = path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            boolean selected = mPath.indexOf((char) ('1' + i)) >= 0;
            mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(Color.parseColor(selected ? "#3399ff" : "#cccccc"));
            canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, radius, mPaint);
        }
    }
}
