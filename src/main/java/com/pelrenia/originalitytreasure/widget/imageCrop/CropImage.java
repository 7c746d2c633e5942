package com.pelrenia.originalitytreasure.widget.imageCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.FileOutputStream;

/**
 * The app's crop controller of CropImageAct: puts a crop box of aspect
 * aspectX:aspectY over the picture in a CropImageView, rotates the picture and cuts out the box.
 * A rotation runs off the main thread between the messages 2000 (show progress) and 2001 (hide
 * progress) sent to the handler.
 */
public class CropImage {

    public static final int SHOW_PROGRESS = 2000;
    public static final int DISMISS_PROGRESS = 2001;

    private final CropImageView mImageView;
    private final Handler mHandler;
    private final int mAspectX;
    private final int mAspectY;
    private Bitmap mBitmap;

    public CropImage(Context context, CropImageView imageView, Handler handler, int aspectX, int aspectY) {
        mImageView = imageView;
        mHandler = handler;
        mAspectX = aspectX;
        mAspectY = aspectY;
    }

    /** Starts cropping bitmap, which the view already shows. */
    public void crop(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setCropAspect(mAspectX, mAspectY);
    }

    /** Turns the picture clockwise by degrees; the crop box starts again. */
    public void startRotate(final float degrees) {
        if (mBitmap == null) {
            return;
        }
        final Bitmap source = mBitmap;
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        new Thread() {
            @Override
            public void run() {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                final Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.setImageBitmapResetBase(rotated, true);
                        crop(rotated);
                        mHandler.sendEmptyMessage(DISMISS_PROGRESS);
                    }
                });
            }
        }.start();
    }

    /** Ends cropping and releases the picture from the view. */
    public void cropCancel() {
        mImageView.clear();
        mBitmap = null;
    }

    /** The part of the picture inside the crop box. */
    public Bitmap cropAndSave() {
        Rect rect = mImageView.getCropRect();
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Writes bitmap to path as JPEG; returns path, or null when it could not be written.
     */
    public String saveToLocal(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written ? path : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
