// Stand-in for the buihha audiorecorder OnRecordingListener: what Mp3Recorder reports, on the
// main looper. Times are in seconds.
package com.buihha.audiorecorder;

public interface OnRecordingListener {

    void onTimeChange(long time);

    void onRecordingError(Exception e);

    void onRecordingComplete(String filePath, long time);
}
