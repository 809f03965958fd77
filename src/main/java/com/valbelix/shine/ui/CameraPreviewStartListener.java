package com.valbelix.shine.ui;

import com.valbelix.shine.module.camera.CameraView;

/**
 * When the callback's b() fires, resumes the camera preview if the camera fragment and its view
 * exist; a() and c() do nothing.
 */
class CameraPreviewStartListener implements com.a.a.a_2.a_3 {
    final CameraActivity activity;

    CameraPreviewStartListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.a.a.a_2 source) {

    }

    @Override
    public void b(com.a.a.a_2 source) {
        if (activity.cameraFragment != null) {
            CameraView cameraView = activity.cameraFragment.getCameraView();
            if (cameraView != null) {
                cameraView.onResume();
            }
        }
    }

    @Override
    public void c(com.a.a.a_2 source) {

    }
}
