/*
 * Turns one touch stroke over a 3x3 grid into a code. onSizeChanged places the nine point centres,
 * onTouchEvent adds points on down and move and sends the finished code to GestureCallBack on up
 * or cancel, and onDraw paints the circles, the joined points and a line to the finger. mClear,
 * posted by clearDrawlineState, empties the stroke; a new touch cancels a pending clear.
 */
package com.pelrenia.originalitytreasure.ui.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pelrenia.originalitytreasure.App;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's gesture pad: a 3x3 grid of points, numbered 1 to 9 row by row,
 * that the user joins with one stroke. The code of a stroke is the numbers of its points in order,
 * e.g. "1235". When verifying, it is compared with the password; otherwise it is handed on as
 * input. The stroke stays shown (red after a failed check) until clearDrawlineState.
 */
public class GestureDrawline extends View {

    /**
     * Each method is called from onTouchEvent when the finger lifts, at most once per stroke.
     */
    public interface GestureCallBack {
        /** A stroke was drawn while setting a password. */
        void onGestureCodeInput(String inputCode);

        /** The stroke matched the password. */
        void checkedSuccess();

        /** The stroke did not match the password. */
        void checkedFail();
    }

    private final boolean mIsVerify;
    private final String mPassWord;
    private final GestureCallBack mCallBack;
    // The user's "show gesture track" setting (ManagerLockPatternAct).
    private final boolean mShowTrack;

    /**
     * Point indexes 0 to 8 in stroke order, each at most once; the code adds 1 to each.
     */
    private final List<Integer> mSelected = new ArrayList<Integer>();
    /**
     * Point centres, filled by onSizeChanged; until the first layout they are all 0.
     */
    private final float[] mX = new float[9];
    private final float[] mY = new float[9];
    private float mRadius;
    private float mTouchX, mTouchY;
    private boolean mDrawing;
    /**
     * Set by a failed check; it paints the stroke red and shows it even when the track setting is
     * off, until the next touch or mClear.
     */
    private boolean mError;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        mIsVerify = isVerify;
        mPassWord = passWord;
        mCallBack = callBack;
        // Read once here, so a change of the setting applies only to a new pad.
        mShowTrack = App.getPreferencesManager().userGet("has_gesture_track", true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(3);
        mCirclePaint.setColor(Color.parseColor("#cccccc"));
        mLinePaint.setStrokeWidth(8);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The grid is a square of three cells centred in the view. Example: w 900, h 1200 gives
        // cell 300, left 0, top 150, point 5 (index 4) at (450, 600) and radius 90.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            mX[i] = left + cell * (i % 3) + cell / 2;
            mY[i] = top + cell * (i / 3) + cell / 2;
        }
        mRadius = cell * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the pending clear keeps a delayed clear from the last stroke from
                // wiping this one.
                removeCallbacks(mClear);
                mSelected.clear();
                mError = false;
                mDrawing = true;
                selectPointAtTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                selectPointAtTouch();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrawing = false;
                // A touch that hit no point reports nothing; a single point is still reported.
                if (!mSelected.isEmpty()) {
                    StringBuilder code = new StringBuilder();
                    for (int point : mSelected) {
                        // Example: mSelected [0, 1, 2, 4] gives "1235".
                        code.append(point + 1);
                    }
                    if (!mIsVerify) {
                        mCallBack.onGestureCodeInput(code.toString());
                    } else if (code.toString().equals(mPassWord)) {
                        mCallBack.checkedSuccess();
                    } else {
                        mError = true;
                        mCallBack.checkedFail();
                    }
                }
                break;
        }
        // Redrawing on every event, moves without a new point included, keeps the line to the
        // finger following it.
        invalidate();
        return true;
    }

    private void selectPointAtTouch() {
        for (int i = 0; i < 9; i++) {
            // Only the current touch position is tested and at most one point is added per event,
            // so a point the finger passes between two events is not joined.
            if (!mSelected.contains(i) && Math.hypot(mTouchX - mX[i], mTouchY - mY[i]) <= mRadius) {
                mSelected.add(i);
                return;
            }
        }
    }

    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            mSelected.clear();
            mError = false;
            invalidate();
        }
    };

    /**
     * Clears the stroke after delayMillis.
     */
    public void clearDrawlineState(long delayMillis) {
        // Removing first leaves only the latest clear pending.
        removeCallbacks(mClear);
        postDelayed(mClear, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = Color.parseColor(mError ? "#cc3333" : "#3399ff");
        mPointPaint.setColor(color);
        mLinePaint.setColor(color);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(mX[i], mY[i], mRadius, mCirclePaint);
        }
        // With the track hidden and no error only the empty circles are drawn; a failed stroke is
        // always shown.
        if (!mShowTrack && !mError) {
            return;
        }
        for (int i = 0; i < mSelected.size(); i++) {
            int p = mSelected.get(i);
            canvas.drawCircle(mX[p], mY[p], mRadius / 3, mPointPaint);
            if (i > 0) {
                int q = mSelected.get(i - 1);
                canvas.drawLine(mX[q], mY[q], mX[p], mY[p], mLinePaint);
            }
        }
        // The rubber line runs from the last point to the finger only while it is down.
        if (mDrawing && !mSelected.isEmpty()) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(mX[last], mY[last], mTouchX, mTouchY, mLinePaint);
        }
    }
}
