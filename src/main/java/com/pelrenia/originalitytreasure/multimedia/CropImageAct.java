/*
 * Lets the user crop, rotate and upload an image file given by path, then hands the uploaded
 * object key back to the caller. initData decodes the file scaled to the screen, shows it in the
 * crop view and gives it to a CropImage helper, which shares mHandler with this activity for
 * progress messages. Saving writes the crop to a temporary JPEG and uploads it through OSSUtil.
 * The upload callbacks post to mHandler, which either shows an error or finishes with the key as
 * the "result" extra. onDestroy cancels the pending upload and recycles the bitmap.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.widget.imageCrop.CropImage;
import com.pelrenia.originalitytreasure.widget.imageCrop.CropImageView;
import com.pelrenia.uimodule.util.BitmapUtil;
import com.pelrenia.uimodule.util.LogUtils;

import java.util.Date;

/**
 * 头像裁剪
 */
public class CropImageAct extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced by the "path" extra in initData before it is used to decode anything.
     */
    private String mPath = "CropImageAct";
    private CropImageView mImageView;
    /**
     * Decoded source image, shown by mImageView and cropped by mCrop; recycled in onDestroy.
     */
    private Bitmap mBitmap;
    private CropImage mCrop;
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Base name of the temporary JPEG written on save, taken from the "fileName" extra.
     */
    private String fileName;
    /**
     * Pending upload: set in fileUpload and cleared by its callbacks, so non-null means an upload
     * is in flight.
     */
    private TaskHandler mTaskHandler;

    // 1: 上传失败, 2: 上传成功, CropImage.SHOW_PROGRESS/DISMISS_PROGRESS: 显示/隐藏进度条
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Upload callbacks report through messages here, so the toast, result and finish run
            // on the thread whose Looper this Handler was created with.
            switch (msg.what) {
                case 1:
                    hideLoadingView();
                    showToast("图片上传失败");
                    break;
                case 2:
                    // The object key sent by onSuccess is returned to the caller as the "result"
                    // extra.
                    Intent intent = new Intent();
                    intent.putExtra("result", (String) msg.obj);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case CropImage.SHOW_PROGRESS:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case CropImage.DISMISS_PROGRESS:
                    // A SHOW_PROGRESS message still queued would show the bar again after it was
                    // hidden, so it is dropped first.
                    mHandler.removeMessages(CropImage.SHOW_PROGRESS);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Packs the arguments as extras read back by initData; ptWidth and ptHeight default to 1 there
     * when absent and are passed to CropImage unchanged.
     */
    public static Intent newIntent(Context context, String path, String fileName, int ptWidth, int ptHeight) {
        Intent intent = new Intent(context, CropImageAct.class);
        Bundle bun = new Bundle();
        bun.putString("path", path);
        bun.putInt("ptWidth", ptWidth);
        bun.putInt("ptHeight", ptHeight);
        bun.putString("fileName", fileName);
        intent.putExtras(bun);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_crop_image;
    }


    @Override
    protected void findViews() {

    }

    @Override
    protected void initData() {
        mImageView = (CropImageView) findViewById(R.id.gl_modify_avatar_image);
        ImageView cancelIV = (ImageView) findViewById(R.id.gl_modify_avatar_cancel);
        ImageView saveIV = (ImageView) findViewById(R.id.gl_modify_avatar_save);
        ImageView rotateIV = (ImageView) findViewById(R.id.gl_modify_avatar_rotate_right);

        cancelIV.setOnClickListener(this);
        saveIV.setOnClickListener(this);
        rotateIV.setOnClickListener(this);

        Bundle bun = getIntent().getExtras();
        // Without extras there is no path to open, so the screen closes at once.
        if (bun == null) {
            LogUtils.e("参数未传递！");
            finish();
        } else {
            mPath = bun.getString("path");
            fileName = bun.getString("fileName");
            int ptWidth = bun.getInt("ptWidth", 1);
            int ptHeight = bun.getInt("ptHeight", 1);

            LogUtils.i("得到的图片的路径是 = " + mPath);
            try {
                // Bounded by the screen size so a large photo is not decoded at full resolution;
                // see createBitmap for how the sample size is chosen.
                mBitmap = createBitmap(mPath, Constants.screenWidth, Constants.screenHeight);
                if (mBitmap == null) {
                    showToast("没有找到图片");
                    finish();
                } else {
                    resetImageView(mBitmap, ptWidth, ptHeight);
                }
                // A non-zero angle read for the file is applied to the crop helper as a starting
                // rotation.
                int degree = BitmapUtil.readPictureDegree(mPath);
                LogUtils.e(" 裁剪 degree:" + degree);
                if (degree != 0) {
                    mCrop.startRotate(degree);
                }
            } catch (Exception e) {
                showToast("没有找到图片");
                LogUtils.e(e.toString());
                finish();
            }
            // Runs even when finish was requested above, so mProgressBar exists whenever the
            // handler gets a progress message.
            addProgressbar();
        }
    }

    @Override
    protected void showContent() {

    }

    /**
     * Each call replaces mCrop with a new helper bound to this view, bitmap and handler, so mCrop
     * is only usable after the first call.
     */
    private void resetImageView(Bitmap b, int ptWidth, int ptHeight) {
        mImageView.clear();
        mImageView.setImageBitmap(b);
        mImageView.setImageBitmapResetBase(b, true);
        mCrop = new CropImage(this, mImageView, mHandler, ptWidth, ptHeight);

        mCrop.crop(b);
    }

    private ProgressBar mProgressBar;

    /**
     * 创建一个进度条
     */
    protected void addProgressbar() {
        // The bar is added over the content, centred, and stays hidden until a SHOW_PROGRESS
        // message arrives.
        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // 添加进度条
        params.gravity = Gravity.CENTER;//居中显示
        addContentView(mProgressBar, params);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null when the file can't be decoded; exceptions are logged, never thrown.
     */
    private Bitmap createBitmap(String path, int w, int h) {
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass reads only the image size into opts, without allocating pixels.
            opts.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(path, opts);

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            int destWidth = 0;
            int destHeight = 0;

            double ratio = 0.0;
            // An image smaller than the screen on either side keeps its size with ratio 0.
            // Otherwise the longer side sets the ratio: a 4000x3000 image on a 1080x1920 screen
            // gives ratio 4000/1080 ≈ 3.70 and dest 1080x810.
            if (srcWidth < w || srcHeight < h) {
                ratio = 0.0;
                destWidth = srcWidth;
                destHeight = srcHeight;
            } else if (srcWidth > srcHeight) {
                ratio = (double) srcWidth / w;
                destWidth = w;
                destHeight = (int) (srcHeight / ratio);
            } else {
                ratio = (double) srcHeight / h;
                destHeight = h;
                destWidth = (int) (srcWidth / ratio);
            }

            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The sample size is the ratio's integer part plus one, so 3.70 gives 4 and a small
            // image (ratio 0) gives 1, meaning no subsampling.
            newOpts.inSampleSize = (int) ratio + 1;
            newOpts.inJustDecodeBounds = false;
            // These sizes are only written into the options; the decoded size is decided by
            // inSampleSize.
            newOpts.outHeight = destHeight;
            newOpts.outWidth = destWidth;

            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, newOpts);
        } catch (Exception e) {
            LogUtils.w(e);
        }

        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending upload and queued messages are dropped so no result reaches a destroyed
        // screen.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        // Released only at destroy: while the screen is merely hidden, the image view and the crop
        // helper still draw this bitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.gl_modify_avatar_cancel:
                // The crop helper is told to cancel before the screen closes without setting a
                // result.
                mCrop.cropCancel();
                finish();
                break;
            case R.id.gl_modify_avatar_save:
                // The temp directory must exist before the cropped bitmap is written into it.
                Constants.makeDirectoriesIngoreMedia();

                // The JPEG is named from the fileName extra; the path returned by saveToLocal, not
                // the requested one, is the one uploaded.
                String path = mCrop.saveToLocal(mCrop.cropAndSave(), Constants.Directorys.TEMP + fileName + ".jpg");

                LogUtils.i("截取后图片的路径是 = " + path);
                fileUpload(path);
                break;
            case R.id.gl_modify_avatar_rotate_right:
                // Each tap turns the crop a further 90 degrees.
                mCrop.startRotate(90f);
                break;
        }
    }

    private void fileUpload(String path) {
        showLoadingView("正在修改");

        // The object name is the current time in milliseconds plus the local file's extension,
        // e.g. .../temp/avatar.jpg uploads as <millis>.jpg.
        int index = path.lastIndexOf(".");
        String name = new Date().getTime() + path.substring(index);

        // Only one upload is kept: an earlier one still running is cancelled and replaced.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
        }
        mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Failure and success both go through mHandler so the UI reaction happens on the
                // handler's thread.
                mHandler.sendEmptyMessage(1);

                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    ossException.toString();
                    LogUtils.w(ossException.getException());
                }

                mTaskHandler = null;

            }

            @Override
            public void onSuccess(String objectkey) {
                LogUtils.d("success::" + objectkey);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectkey;

                mHandler.sendMessage(msg);

                mTaskHandler = null;
            }
        });
    }
}
