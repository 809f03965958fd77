package com.valbelix.shine.module.camera;

import android.hardware.Camera;

import java.util.Comparator;

// Orders camera sizes by area, largest first
class SizeComparator implements Comparator {
    final CameraView owner;

    SizeComparator(CameraView cameraView) {
        owner = cameraView;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareSizes((Camera.Size) obj, (Camera.Size) obj1);
    }

    public int compareSizes(Camera.Size size, Camera.Size size1) {
        // Areas of real camera sizes are far below int range, so subtraction does not overflow.
        return size1.height * size1.width - size.height * size.width;
    }
}
