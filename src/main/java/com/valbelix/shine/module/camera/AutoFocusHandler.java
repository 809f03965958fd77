package com.valbelix.shine.module.camera;

import android.hardware.Camera;

/**
 * Capture starts after autofocus finishes; it clears photoTaken so only this capture's result is
 * delivered.
 */
class AutoFocusHandler implements Camera.AutoFocusCallback {
    final CameraView owner;

    AutoFocusHandler(CameraView cameraView) {
        owner = cameraView;
    }

    public void onAutoFocus(boolean success, Camera camera) {
        owner.photoTaken = false;
        owner.notifyCapturing();
        owner.preview.takePicture(owner.camera);
    }
}
