/*
 * Takes one photo with the back camera and writes it to the path from the "PATH_PHTOT" extra.
 * Opening the camera and creating the preview surface happen independently. showContent starts
 * OpenCameraThread, the surface callbacks track isSurfaceCreated, and cameraHasOpened sets
 * isCameraOpened; the preview starts once both flags hold. A tap asks CameraInterface for a JPEG,
 * JpegCallback writes it and finishes, and onDestroy releases the camera.
 */
package com.pelrenia.originalitytreasure.multimedia.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.uimodule.util.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：预览后置相机，拍下的JPEG写到调用者给的"PATH_PHTOT"路径，成功时返回RESULT_OK。
 * The callers read the photo from that path, not from the result intent.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Intent extra key for the output path, read in initData.
     */
    private static final String KEY_PATH = "PATH_PHTOT";

    /**
     * File that JpegCallback writes the JPEG bytes to. It is read once in initData.
     */
    private String mPath;

    private SurfaceView mSurfaceView;

    /**
     * Together with isCameraOpened, it records the two events the preview waits for. Both flags
     * are changed on the UI thread, because cameraHasOpened posts through runOnUiThread.
     */
    private boolean isSurfaceCreated;

    private boolean isCameraOpened;

    public static Intent newIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_multimedia_camera;
    }

    @Override
    protected void initData() {
        mPath = getIntent().getStringExtra(KEY_PATH);
    }

    @Override
    protected void findViews() {
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_camera_preview);
        mSurfaceView.getHolder().addCallback(this);
        findViewById(R.id.btn_camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // doTakePicture does nothing unless a preview is running. A tap before the preview
                // starts, or a second tap while a picture is being taken, is therefore ignored.
                CameraInterface.getInstance().doTakePicture(new JpegCallback());
            }
        });
    }

    @Override
    protected void showContent() {
        // The camera is opened off the UI thread. The outcome comes back through cameraHasOpened
        // or cameraOpenFailed.
        new OpenCameraThread(this).start();
    }

    /**
     * Called on OpenCameraThread once the camera is open. The preview starts when the surface is
     * there too, whichever comes last.
     */
    void cameraHasOpened() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A screen closed while the camera was opening lets it go again.
                if (isFinishing()) {
                    CameraInterface.getInstance().doStopCamera();
                    return;
                }
                // Set before the surface check, so a surface created later starts the preview from
                // surfaceCreated.
                isCameraOpened = true;
                if (isSurfaceCreated) {
                    CameraInterface.getInstance().doStartPreview(mSurfaceView.getHolder());
                }
            }
        });
    }

    /**
     * Called on OpenCameraThread when the camera cannot be opened.
     */
    void cameraOpenFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.tensity_no_permission_video);
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        if (isCameraOpened) {
            CameraInterface.getInstance().doStartPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // isCameraOpened stays true, so a new surface after this restarts the preview through
        // surfaceCreated.
        isSurfaceCreated = false;
    }

    @Override
    protected void onDestroy() {
        // Releases the camera on every way out, whether a picture was taken or not. doStopCamera
        // does nothing when no camera is open.
        CameraInterface.getInstance().doStopCamera();
        super.onDestroy();
    }

    private class JpegCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                FileOutputStream out = new FileOutputStream(mPath);
                // The nested try closes the stream even when write fails. The IOException from
                // either step still reaches the outer catch.
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                // Reached only after a full write and close. On failure the result stays at its
                // default, so the caller sees a cancel.
                setResult(RESULT_OK);
            } catch (IOException e) {
                LogUtils.w(e);
                showToast(R.string.tensity_failure_take_photo);
            }
            // Finishes on both paths, so one screen takes at most one picture.
            finish();
        }
    }
}
