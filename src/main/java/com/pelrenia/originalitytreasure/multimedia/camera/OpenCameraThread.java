package com.pelrenia.originalitytreasure.multimedia.camera;

// Opens the camera on a background thread
class OpenCameraThread extends Thread{
    private final CameraActivity activity;
    OpenCameraThread(CameraActivity activity){
        this.activity=activity;
    }
    @Override
    public void run() {
        // Runs doOpenCamera on this thread, so callers must use start(), not run().
        CameraInterface.getInstance().doOpenCamera(activity);

    }
}
