/*
 * Interface for the two preview views: it binds a camera to the view, exposes the view and
 * captures a photo.
 */
package com.valbelix.shine.module.camera;

import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

public interface CameraPreview {
    void bindPreview(Camera camera) throws IOException;

    View getView();

    void takePicture(Camera camera);
}
