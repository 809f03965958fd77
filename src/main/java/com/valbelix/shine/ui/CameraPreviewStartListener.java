package com.valbelix.shine.ui;

import com.nineoldandroids.animation.Animator;
import com.valbelix.shine.module.camera.CameraView;

/**
 * When the animation ends, resumes the camera preview if the camera fragment and its view
 * exist; start, cancel and repeat do nothing.
 */
class CameraPreviewStartListener implements Animator.AnimatorListener {
    final CameraActivity activity;

    CameraPreviewStartListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator source) {

    }

    @Override
    public void onAnimationEnd(Animator source) {
        if (activity.cameraFragment != null) {
            CameraView cameraView = activity.cameraFragment.getCameraView();
            if (cameraView != null) {
                cameraView.onResume();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator source) {

    }

    @Override
    public void onAnimationRepeat(Animator source) {

    }
}
