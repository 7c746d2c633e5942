package com.pelrenia.originalitytreasure.widget.imageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The app's crop view: shows a picture fitted into the view with a crop box
 * over it that the user drags; outside the box the picture is dimmed. The box is kept in picture
 * coordinates, so it stays put when the view is laid out again.
 */
public class CropImageView extends ImageView {

    private Bitmap mBitmap;
    private final Matrix mBaseMatrix = new Matrix();
    private RectF mCrop;
    private float mLastX, mLastY;
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mDimPaint.setColor(0x99000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setColor(Color.WHITE);
    }

    /** Removes the picture and the crop box. */
    public void clear() {
        setImageBitmap(null);
        mBitmap = null;
        mCrop = null;
    }

    /**
     * Shows bitmap fitted into the view; resetCrop drops the crop box, which the next
     * setCropAspect makes again.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetCrop) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetCrop) {
            mCrop = null;
        }
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        mBaseMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mBaseMatrix);
        invalidate();
    }

    /**
     * Makes a centred crop box of aspect width:height, as large as fits in 4/5 of the picture.
     */
    void setCropAspect(int width, int height) {
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth() * 0.8f;
        float h = w * height / width;
        if (h > mBitmap.getHeight() * 0.8f) {
            h = mBitmap.getHeight() * 0.8f;
            w = h * width / height;
        }
        float left = (mBitmap.getWidth() - w) / 2;
        float top = (mBitmap.getHeight() - h) / 2;
        mCrop = new RectF(left, top, left + w, top + h);
        invalidate();
    }

    /** The crop box in picture pixels. */
    Rect getCropRect() {
        Rect rect = new Rect();
        mCrop.round(rect);
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCrop == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] values = new float[9];
            mBaseMatrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float dx = (event.getX() - mLastX) / scale;
            float dy = (event.getY() - mLastY) / scale;
            // The box stays inside the picture.
            dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
            dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
            mCrop.offset(dx, dy);
            invalidate();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCrop == null || mBitmap == null) {
            return;
        }
        RectF box = new RectF();
        mBaseMatrix.mapRect(box, mCrop);
        canvas.drawRect(0, 0, getWidth(), box.top, mDimPaint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), mDimPaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, mDimPaint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, mDimPaint);
        canvas.drawRect(box, mBorderPaint);
    }
}
