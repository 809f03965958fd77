/*
 * Supplies the ordering CameraView uses to sort supported sizes, so each chooser's first in-range
 * match is the largest candidate.
 */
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
    public int compare(Object lhs, Object rhs) {
        return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
    }

    public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
        // Positive when rhs is bigger. Comparing 1280x720 with 1920x1080 gives 2073600-921600>0,
        // so the smaller size sorts later.
        return rhs.height * rhs.width - lhs.height * lhs.width;
    }
}
