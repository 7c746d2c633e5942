/*
 * Robolectric tests that open the web, video, camera and recorder screens and check what each one
 * loads, plays or hands back as its result. Each test builds its activity with the intent that the
 * screen's own factory or extras produce. The camera and recorder tests call createSurface right
 * after setup, because Robolectric's fake surface holder never reports a surface by itself.
 * Results are read from the activity's shadow once the screen has finished. TestSupport.await
 * handles the steps that complete off the main thread.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media screens hand back or show what their callers need. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /** Tells the screen that its preview surface exists, as the platform does. */
    private static void createSurface(Activity activity, int id) {
        // The cast holds only if the id names a SurfaceView in the screen's layout. The callbacks
        // are read after setup, so only those registered during setup are notified.
        SurfaceView view = (SurfaceView) activity.findViewById(id);
        // Every registered callback is fired, so any listener the screen added to the preview's
        // holder sees the surface as created.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    @Test
    public void webActLoadsTheUrlUnderItsTitle() {
        TestSupport.server();
        // The expected URL comes from APIClient after TestSupport.server(), not from a literal, so
        // the same value is passed in and checked on the way out.
        String url = APIClient.getUserAgreement();
        WebAct act = Robolectric.buildActivity(WebAct.class,
                WebAct.newIntent(RuntimeEnvironment.getApplication(), "用户协议", url)).setup().get();

        // getLastLoadedUrl proves the screen loaded the URL from its intent, not some other page.
        assertEquals(url, shadowOf((WebView) act.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) act.findViewById(R.id.widget_header_middle_tv)).getText().toString());
    }

    @Test
    public void videoPlayerPlaysTheRecordedFile() throws Exception {
        // An empty temp file is enough, since only the path handed to the VideoView is checked and
        // nothing is played.
        File video = File.createTempFile("video", ".mp4");
        VideoPlayerAct act = Robolectric.buildActivity(VideoPlayerAct.class,
                VideoPlayerAct.newIntent(RuntimeEnvironment.getApplication(), video.getPath())).setup().get();
        VideoView videoView = (VideoView) act.findViewById(R.id.video_view);

        // The video path can be set after setup returns, so the test polls until it is set before
        // comparing it.
        TestSupport.await(() -> shadowOf(videoView).getVideoPath() != null);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
    }

    @Test
    public void cameraWritesThePhotoToTheGivenPath() {
        // The photo goes under the TEMP directory, and the assertion at the end checks this exact
        // path.
        String path = Constants.Directorys.TEMP + "photo.jpg";
        // The directory is created first so the camera has somewhere to write the file.
        Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        Intent intent = CameraActivity.newIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("PATH_PHTOT", path);
        intent.putExtra("TYPE_PHTOT", "0");
        CameraActivity act = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The surface must exist before the click loop below, or the preview never starts and the
        // await times out.
        createSurface(act, R.id.sv_camera_preview);

        // The camera opens on its own thread; the button does nothing until the preview runs.
        TestSupport.await(() -> {
            // The tap is repeated on each poll. The loop ends as soon as the screen is finishing,
            // so the result code and file are read only after it has closed.
            act.findViewById(R.id.btn_camera_take).performClick();
            return act.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // A RESULT_OK result alone is not enough: the file must also exist at the path passed in
        // the intent.
        assertTrue(new File(path).exists());
    }

    @Test
    public void recorderReturnsTheVideoPathUnderPath() {
        FFmpegRecorderActivity act = Robolectric.buildActivity(FFmpegRecorderActivity.class).setup().get();
        createSurface(act, R.id.sv_recorder_preview);

        // Two taps on the record button must finish the screen with a result. No await follows, so
        // that has to happen synchronously on these taps.
        act.findViewById(R.id.btn_recorder_record).performClick();
        act.findViewById(R.id.btn_recorder_record).performClick();

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String path = shadowOf(act).getResultIntent().getStringExtra("path");
        // The path is also the assertion message, so a failure shows the path actually returned.
        // It must sit under TEMP and end in .mp4.
        assertTrue(path, path.startsWith(Constants.Directorys.TEMP) && path.endsWith(".mp4"));
    }
}
