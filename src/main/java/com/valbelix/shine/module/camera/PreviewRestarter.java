/*
 * Runnable posted by scheduleRestart; it only tells the owner's callback that the camera is ready.
 */
package com.valbelix.shine.module.camera;

class PreviewRestarter implements Runnable {
    final CameraView owner;

    PreviewRestarter(CameraView cameraView) {
        owner = cameraView;
    }

    public void run() {
        owner.notifyReady();
    }
}
