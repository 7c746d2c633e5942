/*
 * Records a video with the back camera into a new .mp4 file and returns its path. The surface
 * callbacks own the camera: surfaceCreated opens it and starts a portrait preview, and
 * surfaceDestroyed drops any recording and releases it. The record button toggles on whether
 * mRecorder exists. startRecord unlocks the camera for a MediaRecorder. stopRecord either returns
 * the file with RESULT_OK and finishes, or, when stop fails, deletes the file and lets the user
 * try again.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.uimodule.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 拍摄视频：预览后置相机，点一下开始录制，再点一下停止；停止后返回RESULT_OK，视频文件路径
 * (Directorys.TEMP下的.mp4)放在结果的"path"里。
 */
public class FFmpegRecorderActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceView mSurfaceView;

    private TextView mRecordTV;

    /**
     * Opened in surfaceCreated and released in surfaceDestroyed. It stays null if opening failed,
     * which turns startRecord into a no-op.
     */
    private Camera mCamera;

    /**
     * Non-null from its creation in startRecord until releaseRecorder runs. The click handler
     * reads it to decide whether a tap starts or stops recording.
     */
    private MediaRecorder mRecorder;

    /**
     * Output file of the current or last recording. startRecord sets it, and stopRecord either
     * returns it to the caller or deletes it.
     */
    private String mPath;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_multimedia_recorder;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_recorder_preview);
        mSurfaceView.getHolder().addCallback(this);
        mRecordTV = (TextView) findViewById(R.id.btn_recorder_record);
        mRecordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (mRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
    }

    @Override
    protected void showContent() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // Turns the preview 90 degrees for portrait. setOrientationHint(90) in startRecord
            // applies the same rotation to the saved video.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.w(e);
            showToast(R.string.tensity_no_permission_video);
            // Any failure to open or preview closes the screen without setting a result, so the
            // caller receives RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaving the screen while recording drops the recording.
        releaseRecorder();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startRecord() {
        // There is no camera when surfaceCreated failed or the surface is gone, so a tap does
        // nothing.
        if (mCamera == null) {
            return;
        }
        Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        mPath = Constants.Directorys.TEMP + System.currentTimeMillis() + ".mp4";
        // MediaRecorder can use the camera only after this process unlocks it. releaseRecorder
        // locks it again.
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        // MediaRecorder needs these calls in this order: sources before output format, format
        // before encoders and size, and output file and preview display before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 640x480 at 2,000,000 bit/s is 250,000 bytes per second of video, so a one-minute clip is
        // about 15 MB before audio.
        mRecorder.setVideoSize(640, 480);
        mRecorder.setVideoEncodingBitRate(2000000);
        mRecorder.setOrientationHint(90);
        mRecorder.setOutputFile(mPath);
        mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
            mRecordTV.setText(R.string.media_recorder_stop);
        } catch (IOException | RuntimeException e) {
            LogUtils.w(e);
            // Drops the half-configured recorder and relocks the camera. mRecorder is then null
            // again, so the next tap tries startRecord anew.
            releaseRecorder();
            showToast(R.string.tensity_no_record_permission);
        }
    }

    private void stopRecord() {
        try {
            // stop() finishes writing the MP4 file. Only when it returns normally is the path
            // handed back.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet; that file is no video.
            LogUtils.w(e);
            new File(mPath).delete();
            releaseRecorder();
            mRecordTV.setText(R.string.media_recorder_start);
            return;
        }
        // Released before the result is set. The releaseRecorder call in surfaceDestroyed then
        // finds mRecorder null and does nothing.
        releaseRecorder();
        Intent data = new Intent();
        data.putExtra("path", mPath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            // Runs only when a recorder existed, matching the unlock in startRecord. mCamera is
            // non-null here because startRecord returns early without a camera.
            mCamera.lock();
        }
    }
}
