/*
 * Draws the ImageView's drawable as a circle as wide as the smaller padded side, scaled to fill it
 * without distortion. onDraw turns the drawable into a bitmap once per drawable object and caches
 * both, then builds a BitmapShader whose matrix scales and centres the bitmap and paints a circle
 * with it. super.onDraw is not called, so the drawable is never drawn the ordinary way and the
 * scale type has no effect.
 */
package com.pelrenia.uimodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把图片按centerCrop缩放后画成内切圆
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Drawable mShaderDrawable;
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // Compared by identity: a new drawable object rebuilds the bitmap, while changes inside
        // the same drawable do not.
        if (drawable != mShaderDrawable) {
            mShaderDrawable = drawable;
            mBitmap = toBitmap(drawable);
        }
        if (mBitmap == null) {
            return;
        }
        float size = Math.min(width, height);
        // The larger ratio makes the bitmap's shorter side match the circle's diameter, as
        // centerCrop does; e.g. a 200x100 bitmap in a 100x100 area gives max(0.5, 1.0) = 1.0, so
        // it stays 200x100 and its left and right ends are cut off.
        float scale = Math.max(size / mBitmap.getWidth(), size / mBitmap.getHeight());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle: in the example above with no padding cx is 50,
        // so the bitmap starts at x = 50 - 100 = -50.
        mMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
        // Because of the max scale the bitmap covers the whole circle, so the CLAMP edges are not
        // reached.
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, size / 2f, mPaint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain colour, report -1 and are drawn into a
        // 1x1 bitmap that the shader then scales up.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
