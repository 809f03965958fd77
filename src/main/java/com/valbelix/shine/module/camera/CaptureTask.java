/*
 * Runnable posted by the texture-mode takePicture that grabs the preview after its delay.
 */
package com.valbelix.shine.module.camera;

class CaptureTask implements Runnable {
    final CameraView owner;

    CaptureTask(CameraView cameraView) {
        owner = cameraView;
    }

    public void run() {
        owner.preview.takePicture(owner.camera);
    }
}
