/*
 * Drives the camera screen under Robolectric with shadow cameras. A back-camera photo is saved,
 * depending on a preference, to the public pictures folder or to a temp file, and then starts the
 * editor. A front-camera capture fails because no texture frame arrives. The light button cycles
 * supported flash modes and icons, and the switch button replaces the camera fragment only when a
 * front camera exists. The open helper sets storage, size preferences and camera info, fires the
 * surface callbacks by hand and waits for the shutters. Shutter positions are checked by their Y.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.module.camera.CameraView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest extends ShineTestBase {

    /** Back camera: JPEG saved to album (scanned) or temp file, editor opens at once; back again, shutters reopen, no second editor. */
    @Test
    public void backCameraPhotoIsSavedAndEdited() throws Exception {
        ActivityController<CameraActivity> controller = open(true);
        CameraActivity a = controller.get();
        // The view's private camera field is read so the shadow's autofocus callback can be driven
        // by hand.
        Camera camera = ReflectionHelpers.getField(a.cameraFragment.getCameraView(), "camera");
        for (boolean album : new boolean[] {true, false}) {
            // When save_picture is true, the photo goes to the album and is passed to the media
            // scanner. When it is false, the temp image file is written instead. Both cases run
            // one after the other on the same screen.
            PrefHelper.getInstance(app).putBoolean("save_picture", album);
            a.findViewById(R.id.camera_take).performClick();
            // The shot waits on autofocus, so the test reports a successful focus itself.
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            // After 400 ms the shutters are closed, and they stay closed while the editor is
            // opening.
            idleFor(400);
            assertShutters(a, false);
            Intent next = shadowOf(a).getNextStartedActivity();
            // Pausing and resuming the screen reopens the shutters within 700 ms, and no second
            // editor start follows.
            controller.pause().resume();
            idleFor(700);
            assertShutters(a, true);
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(EditImageActivity.class.getName(), next.getComponent().getClassName());
            // The editor receives the photo's file URI in extra_uri, and its path must exist on
            // disk.
            File photo = new File(((Uri) next.getParcelableExtra("extra_uri")).getPath());
            assertTrue(photo.exists());
            assertEquals(album, ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
            if (album) {
                assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Shine"), photo.getParentFile());
            } else {
                assertEquals(FileConfig.getTempImageFile(app), photo);
            }
        }
    }

    /** Front camera: Robolectric's TextureView gives no frame, so the capture fails with its toast. */
    @Test
    public void frontCameraWithoutFrameToastsAndReopens() throws Exception {
        CameraActivity a = open(true).get();
        // Clicking the switch button builds a front-camera fragment with a TextureView preview.
        // Its availability callback is called by hand with a 320x320 surface, after which camera 1
        // is the one opened.
        a.findViewById(R.id.camera_view).performClick();
        idle();
        TextureView texture = (TextureView) a.cameraFragment.getCameraView().getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        idleFor(400);
        a.findViewById(R.id.camera_take).performClick();
        // Under Robolectric the TextureView gives no frame, so the capture shows the failure
        // toast, starts no editor and reopens the shutters.
        idleFor(1000);
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertShutters(a, true);
    }

    /** The light cycles the supported modes with its icon; the switch needs a front camera. */
    @Test
    public void switchCameraAndCycleFlash() throws Exception {
        CameraActivity a = open(false).get();
        CameraView view = a.cameraFragment.getCameraView();
        Camera camera = ReflectionHelpers.getField(view, "camera");
        // Each click moves to the next supported mode and wraps round: on, auto, off, then on
        // again, each with its matching icon.
        String[] modes = {"on", "auto", "off", "on"};
        int[] icons = {R.drawable.ic_camera_light_on, R.drawable.ic_camera_light_auto,
                R.drawable.ic_camera_light_off, R.drawable.ic_camera_light_on};
        for (int i = 0; i < modes.length; i++) {
            a.findViewById(R.id.camera_light).performClick();
            assertEquals(modes[i], camera.getParameters().getFlashMode());
            assertEquals(icons[i], lightIcon(a));
        }
        CameraFragment back = a.cameraFragment;
        a.findViewById(R.id.camera_view).performClick();
        // With only a back camera, the click shows this toast and keeps the same fragment.
        assertEquals("您的手机没有前置摄像头", ShadowToast.getTextOfLatestToast());
        assertSame(back, a.cameraFragment);
        // Once a front camera is registered, the same click replaces the fragment. The new one has
        // extra_use_ffc true, a TextureView preview and the off icon.
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        a.findViewById(R.id.camera_view).performClick();
        idle();
        assertNotSame(back, a.cameraFragment);
        assertTrue(a.cameraFragment.getArguments().getBoolean("extra_use_ffc"));
        assertTrue(a.cameraFragment.getCameraView().getChildAt(0) instanceof TextureView);
        assertEquals(R.drawable.ic_camera_light_off, lightIcon(a));
    }

    /** A camera with one flash mode keeps the off icon even when that mode is on. */
    @Test
    public void singleFlashModeShowsOffIcon() throws Exception {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        Camera camera = Camera.open(0);
        // These modes are set before the screen opens, and on is the only one of them that the
        // flash cycle uses.
        shadowOf(camera.getParameters()).setSupportedFlashModes("on", "torch");
        camera.release();
        CameraActivity a = open(false).get();
        a.findViewById(R.id.camera_light).performClick();
        camera = ReflectionHelpers.getField(a.cameraFragment.getCameraView(), "camera");
        assertEquals("on", camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_camera_light_off, lightIcon(a));
    }

    /** The camera screen with a back (and front) camera, its surface created and the shutters opened. */
    private ActivityController<CameraActivity> open(boolean front) {
        // Storage state, the 320x470 size preferences and camera info are set before setup, so
        // they are already in place when the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PrefHelper.getInstance(app).putInt("activity_width", 320);
        PrefHelper.getInstance(app).putInt("activity_height", 470);
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        if (front) {
            ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        }
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // The back-camera preview is a SurfaceView. Its holder callbacks are fired here by hand so
        // the camera can start.
        SurfaceView surface = (SurfaceView) controller.get().cameraFragment.getCameraView().getChildAt(0);
        FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 400 ms covers the shutter opening that follows, and the assertion confirms the shutters
        // are open before any test step.
        idleFor(400);
        assertShutters(controller.get(), true);
        return controller;
    }

    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    private static int lightIcon(CameraActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.camera_light)).getDrawable()).getCreatedFromResId();
    }

    private static void assertShutters(CameraActivity a, boolean open) {
        // A 0.5 px tolerance absorbs float rounding in the animated Y.
        assertEquals(open ? a.shutterUpOpenY : a.shutterUpClosedY, a.shutterUpView.getY(), 0.5f);
        assertEquals(open ? a.shutterDownOpenY : a.shutterDownClosedY, a.shutterDownView.getY(), 0.5f);
        // The open and closed positions must differ, or the two checks above would pass whatever
        // state the shutters are in.
        assertFalse(a.shutterUpOpenY == a.shutterUpClosedY);
    }

    private static void idleFor(long ms) {
        // Moves the main looper clock forward by ms and runs every post due in that time, unlike
        // idle(), which runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
