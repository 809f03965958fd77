/*
 * Static helpers for the camera module. They find the first front-facing or back-facing camera
 * index, open a camera without throwing, and combine the display rotation with the sensor's
 * mounting angle. The results are the preview display orientation and the rotation stored with
 * captured pictures. CameraView calls getDisplayOrientation first and passes its result to
 * getCaptureRotation as the orientation argument.
 */
package com.valbelix.shine.module.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.util.List;

public class CameraUtil {

    public static int getFrontCameraId() {
        // Stays -1 when no camera faces this way, including when the device reports zero cameras.
        // hasFrontCamera relies on this value.
        int result = -1;
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static int getBackCameraId() {
        int result = -1;
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        // Any exception from Camera.open is swallowed and null is returned, so callers must check
        // for null.
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return camera;
    }

    public static boolean hasFrontCamera() {
        return getFrontCameraId() >= 0;
    }

    /**
     * 获取正确的预览显示方向
     */
    public static int getDisplayOrientation(Activity activity, int cameraID) {
        int degrees = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, cameraInfo);
        int result;
        // Front cameras mirror the preview, so the sum is negated. A sensor at 270 gives 270 then
        // 90 at rotation 0, and (270+90)%360=0 then 0 at rotation 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // For a back camera with sensor 90, rotation 0 gives 90 and rotation 90 gives
            // (90-90+360)%360=0. Adding 360 keeps the result non-negative.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public static int getCaptureRotation(Activity activity, int cameraID, int orientation) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, cameraInfo);
        int rotation;
        // With a fixed requested orientation the passed value is ignored and the display rotation
        // (a Surface.ROTATION_* constant, 0 to 3) is turned into degrees instead.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            orientation = activity.getWindowManager().getDefaultDisplay().getOrientation() * 90;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (cameraInfo.orientation + orientation + 360) % 360;
            } else {
                // For a back camera with sensor 90 at display rotation 0 this gives 90. At
                // rotation 270 it gives (90+270)%360=0.
                rotation = (cameraInfo.orientation + orientation) % 360;
            }
        } else {
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // With an unspecified orientation the passed degrees are used as they are. A front
                // camera gets the complement, so 90 becomes 270 and 0 stays 0.
                rotation = (360 - orientation) % 360;
            } else {
                rotation = orientation;
            }
        }
        return rotation;
    }

    /**
     * Each element must be a Camera.Size, or the cast throws ClassCastException.
     */
    public static void logSizes(List list) {
        for (Object object : list) {
            Camera.Size size = (Camera.Size) object;
            Log.d("CameraUtil", size.width + "x" + size.height);
        }
    }
}
