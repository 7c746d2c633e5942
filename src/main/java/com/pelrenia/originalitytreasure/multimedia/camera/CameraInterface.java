/*
 * Process-wide holder of one back camera and its preview state. doOpenCamera opens the camera and
 * reports to the activity, doStartPreview binds it to a surface in portrait, doTakePicture fires
 * one capture, and doStopCamera releases it. isPreviewing gates capture and is cleared whenever
 * the preview stops. Only getInstance is synchronized.
 */
package com.pelrenia.originalitytreasure.multimedia.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.pelrenia.uimodule.util.LogUtils;

import java.io.IOException;

/**
 * Holds the one open camera of CameraActivity: open (on OpenCameraThread), preview, take, stop.
 */
public class CameraInterface {

    private static CameraInterface mCameraInterface;

    private Camera mCamera;

    private boolean isPreviewing;

    private CameraInterface() {
    }

    /**
     * synchronized so two threads calling it for the first time at once still get the same
     * instance.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * 打开后置相机，再通知activity；打不开时通知其失败
     */
    public void doOpenCamera(CameraActivity activity) {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.w(e);
            // An open failure leaves mCamera null, so the later calls do nothing and the activity
            // is told to fail.
            mCamera = null;
        }
        if (mCamera != null) {
            activity.cameraHasOpened();
        } else {
            activity.cameraOpenFailed();
        }
    }

    /**
     * 开始预览(竖屏)；相机未打开时不做事，已在预览时先停下再绑定到holder重新预览
     */
    public void doStartPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        // Stops first so setPreviewDisplay can rebind a running camera to the new holder.
        if (isPreviewing) {
            mCamera.stopPreview();
            isPreviewing = false;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }

    /**
     * 拍照，JPEG数据交给callback；只在预览时拍
     */
    public void doTakePicture(Camera.PictureCallback callback) {
        if (isPreviewing) {
            // Cleared before takePicture because the preview stops for the capture. A second call
            // before the callback is therefore ignored, and the preview is not restarted here.
            isPreviewing = false;
            mCamera.takePicture(null, null, callback);
        }
    }

    public void doStopCamera() {
        if (mCamera != null) {
            // Also leaves isPreviewing false, so the next open starts from a clean state.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            isPreviewing = false;
        }
    }
}
