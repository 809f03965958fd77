/*
 * SurfaceView preview whose surface lifecycle drives the owning CameraView. Surface creation opens
 * and binds the camera, and size changes configure and start the preview. Destruction releases the
 * camera. Capture requests a JPEG from the camera and writes the bytes to a gallery file or a
 * temporary file, chosen by the save_picture preference. It then reports the path, or null on
 * failure, to the owner.
 */
package com.valbelix.shine.module.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.util.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SurfacePreview implements Camera.PictureCallback, SurfaceHolder.Callback, CameraPreview {

    private Context context;
    private SurfaceView surfaceView;
    private CameraView owner = null;
    private SurfaceHolder holder = null;

    public SurfacePreview(CameraView cameraView) {
        context = cameraView.getContext();
        owner = cameraView;
        surfaceView = new SurfaceView(context);
        holder = surfaceView.getHolder();
        // Push-buffer type is required for camera previews on old platform versions and is ignored
        // on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    public void bindPreview(Camera camera) throws IOException {
        // Needs a created surface. openCamera reaches this from surfaceCreated.
        camera.setPreviewDisplay(holder);
    }

    public View getView() {
        return surfaceView;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        owner.openCamera();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // configurePreview does nothing once previewing is set, so repeated size changes do not
        // reapply parameters.
        if (this.holder.getSurface() != null)
            owner.configurePreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.release();
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        File photoFile;
        // Defaults to true, matching the storage check in CameraView.takePicture.
        boolean savePhoto = PrefHelper.getInstance(context).getBoolean("save_picture", true);
        if (savePhoto)
            photoFile = FileConfig.createImageFile();
        else
            photoFile = FileConfig.getTempImageFile(context);

        if (writeFile(data, photoFile)) {
            if (savePhoto)
                BitmapLoader.scanMediaFile(context, photoFile.getAbsolutePath());
            owner.onPictureResult(photoFile.getAbsolutePath());
        } else
            owner.onPictureResult(null);
    }

    @Override
    public void takePicture(Camera camera) {
        // Only the JPEG callback is given, so onPictureTaken receives compressed JPEG bytes. The
        // platform stops the preview after taking the picture.
        camera.takePicture(null, null, this);
    }

    /**
     * Returns false on any exception during open, write or flush. The finally block closes the
     * stream whether or not writing succeeded.
     */
    private boolean writeFile(byte[] data, File photoFile) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoFile);
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            ToastUtil.closeQuietly(fileOutputStream);
        }
        return true;
    }
}
