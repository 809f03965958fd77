/*
 * Tests camera view logic that needs no live preview. It covers picking picture and preview sizes
 * from supported lists by area and aspect ratio, and cycling the flash through supported modes
 * while each change is reported to a callback. It also checks the capture rotation of a
 * fixed-orientation screen on a turned display.
 */
package com.valbelix.shine.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    /** Screen 320x470 (area 150400): pictures from a third to twice it, previews from a quarter with the ratio. */
    @Test
    public void chooseSizesByAreaAndRatio() {
        CameraView view = new CameraView(RuntimeEnvironment.getApplication(), false);
        Camera camera = Camera.open(0);
        Camera.Size big = camera.new Size(800, 600);
        Camera.Size fits = camera.new Size(400, 300);
        Camera.Size wide = camera.new Size(480, 270);
        Camera.Size quarter = camera.new Size(240, 180);
        Camera.Size tiny = camera.new Size(160, 120);
        // The picture window runs from a third of 150400 (about 50133) to twice it (300800). Only
        // 400x300 = 120000 lies inside, so it is picked. 800x600 = 480000 and 240x180 = 43200 both
        // fall outside, and with only those two offered the larger one is expected.
        assertSame(fits, view.chooseSize(Arrays.asList(big, fits, quarter)));
        assertSame(big, view.chooseSize(Arrays.asList(big, quarter)));
        assertNull(view.chooseSize(Collections.emptyList()));
        Camera.Size ref = camera.new Size(1600, 1200);
        // The preview floor is a quarter of 150400, which is 37600. The reference 1600x1200 is
        // 4:3, so 480x270 (16:9) is passed over, and 240x180 = 43200 is 4:3 and above the floor.
        // 160x120 = 19200 is under the floor, leaving 800x600. With no reference, 480x270 is
        // expected instead.
        assertSame(quarter, view.chooseAdjustedSize(Arrays.asList(big, wide, quarter), ref));
        assertSame(big, view.chooseAdjustedSize(Arrays.asList(big, tiny), ref));
        assertSame(wide, view.chooseAdjustedSize(Arrays.asList(big, wide, quarter), null));
        assertNull(view.chooseAdjustedSize(Collections.emptyList(), ref));
    }

    /** Only off/on/auto among the supported modes are cycled, in that order, wrapping round. */
    @Test
    public void flashCyclesSupportedModes() {
        // Registering camera info lets Camera.open(0) succeed. The test relies on the modes set on
        // these parameters still being seen when the view opens the camera again after release.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes("torch", "auto", "off");
        camera.release();
        final List<String> shown = new ArrayList<String>();
        final List<List> offered = new ArrayList<List>();
        CameraView view = new CameraView(RuntimeEnvironment.getApplication(), false);
        view.setCameraCallback(new CameraView.ViewCallback() {
            public void onCapturing() {
            }

            public void onReady() {
            }

            public void onFlashChanged(List modes, String currentMode) {
                offered.add(modes);
                shown.add(currentMode);
            }
        });
        view.openCamera();
        view.switchFlashMode();
        view.switchFlashMode();
        // Of torch, auto and off, only off and auto are cycled. The first report comes from
        // openCamera with off, then two switches give auto and off again. Each report offers off,
        // auto in cycle order, and the camera ends on off.
        assertEquals(Arrays.asList("off", "auto", "off"), shown);
        assertEquals(Arrays.asList("off", "auto"), offered.get(2));
        assertEquals("off", view.camera.getParameters().getFlashMode());
    }

    /** A fixed-orientation screen on a display turned a quarter: the back camera's 90 plus those 90 degrees. */
    @Test
    public void fixedOrientationCaptureFollowsDisplayRotation() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The portrait lock does not stop the display rotation from counting: 90 from the camera
        // plus 90 from ROTATION_90 gives 180.
        assertEquals(180, CameraUtil.getCaptureRotation(activity, 0, 0));
    }
}
