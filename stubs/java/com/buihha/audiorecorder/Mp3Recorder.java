// Stand-in for the buihha audiorecorder Mp3Recorder. There is no microphone here: while
// "recording", a background thread writes silent MPEG-1 Layer III frames to the file (as many as
// the elapsed time needs) and reports the elapsed seconds once a second. Listener calls arrive on
// the main looper.
package com.buihha.audiorecorder;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Mp3Recorder {

    /**
     * MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono, no CRC: 104-byte frames of 1152 samples. An
     * all-zero side info and main data decode as silence.
     */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC0};
    private static final int FRAME_SIZE = 104;
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final byte[] frame = new byte[FRAME_SIZE];
    private String filePath;
    private OnRecordingListener listener;
    private OutputStream out;
    private Thread thread;
    private volatile boolean recording;
    private long startMillis;
    private long framesWritten;
    private long recordedSeconds = -1;

    public Mp3Recorder() {
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setListener(OnRecordingListener listener) {
        this.listener = listener;
    }

    /**
     * Opens (or replaces) the file and starts writing. IllegalStateException if already recording.
     */
    public void startRecording() throws IOException {
        if (recording) {
            throw new IllegalStateException("Already recording");
        }
        final OutputStream file = new FileOutputStream(filePath);
        out = file;
        framesWritten = 0;
        recordedSeconds = -1;
        startMillis = System.currentTimeMillis();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        writeFramesUntil(System.currentTimeMillis(), file);
                    } catch (final IOException e) {
                        recording = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordingError(e);
                            }
                        });
                        return;
                    }
                    final long seconds = (System.currentTimeMillis() - startMillis) / 1000;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTimeChange(seconds);
                        }
                    });
                }
            }
        }, "Mp3Recorder");
        thread.start();
    }

    /**
     * Stops writing, completes and closes the file. Does nothing when not recording.
     */
    public void stopRecording() throws IOException {
        if (out == null) {
            return;
        }
        long stopMillis = System.currentTimeMillis();
        recording = false;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        OutputStream o = out;
        out = null;
        try {
            writeFramesUntil(stopMillis, o);
        } finally {
            o.close();
        }
        recordedSeconds = (stopMillis - startMillis) / 1000;
    }

    /**
     * After stopRecording: true hands the file and its length in seconds to
     * onRecordingComplete; false drops this take and deletes the file.
     */
    public void returnData(boolean isReturn) {
        if (recordedSeconds < 0) {
            return;
        }
        final String path = filePath;
        final long seconds = recordedSeconds;
        recordedSeconds = -1;
        if (!isReturn) {
            new File(path).delete();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordingComplete(path, seconds);
            }
        });
    }

    /**
     * Writes the frames that the time since the start calls for; at least one, so even a take
     * stopped at once is a playable file.
     */
    private void writeFramesUntil(long millis, OutputStream o) throws IOException {
        long due = Math.max(1, (millis - startMillis) * SAMPLE_RATE / SAMPLES_PER_FRAME / 1000);
        while (framesWritten < due) {
            o.write(frame);
            framesWritten++;
        }
    }
}
