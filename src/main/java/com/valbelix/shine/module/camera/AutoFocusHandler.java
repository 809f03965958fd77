package com.valbelix.shine.module.camera;

import android.hardware.Camera;

/**
 * Capture starts after autofocus finishes; it clears resumed and photoTaken so a result arriving
 * before onResume is held back.
 */
class AutoFocusHandler implements Camera.AutoFocusCallback {
    final CameraView owner;

    AutoFocusHandler(CameraView cameraView) {
        owner = cameraView;
    }

    public void onAutoFocus(boolean flag, Camera camera) {
        owner.resumed = false;
        owner.photoTaken = false;
        owner.notifyCapturing();
        owner.preview.takePicture(owner.camera);
    }
}
