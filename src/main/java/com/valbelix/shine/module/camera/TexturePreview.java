/*
 * TextureView preview that drives the owning CameraView from its surface texture callbacks. When
 * the texture becomes available the camera is opened, bound and configured. Size changes
 * reconfigure, and destruction releases the camera. Capture does not use the camera's picture
 * call: it copies the frame the TextureView currently shows into a bitmap. The bitmap is saved at
 * quality 100 to a gallery or temporary file chosen by save_picture, and the path or null is
 * reported to the owner.
 */
package com.valbelix.shine.module.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.util.BitmapLoader;
import com.valbelix.lib.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class TexturePreview implements TextureView.SurfaceTextureListener, CameraPreview {

    private Context context;
    private TextureView textureView;
    private CameraView owner = null;
    /**
     * Stored before openCamera runs, because bindPreview hands this texture to the camera.
     */
    private SurfaceTexture surfaceTexture = null;
    private Handler handler;

    public TexturePreview(CameraView cameraView) {
        context = cameraView.getContext();
        owner = cameraView;
        textureView = new TextureView(context);
        textureView.setDrawingCacheEnabled(true);
        textureView.setSurfaceTextureListener(this);
        handler = new Handler();
    }

    @Override
    public void bindPreview(Camera camera) throws IOException {
        camera.setPreviewTexture(surfaceTexture);
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        owner.openCamera();
        owner.configurePreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        owner.configurePreview();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        owner.release();
        // Returning true lets the TextureView release the SurfaceTexture once the camera has been
        // released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    @Override
    public void takePicture(Camera camera) {
        try {
            // The photo is the frame as displayed. Its size follows the view, not the picture size
            // set in configurePreview.
            Bitmap bitmap = textureView.getBitmap();
            if (bitmap == null) {
                owner.onPictureResult(null);
                return;
            }

            File photoFile;
            boolean savePhoto = PrefHelper.getInstance(context).getBoolean("save_picture", true);

            if (savePhoto)
                photoFile = FileConfig.createImageFile();
            else
                photoFile = FileConfig.getTempImageFile(context);

            // On success the file is scanned only when it went to the gallery, and the owner gets
            // its absolute path.
            if (BitmapUtils.saveBitmapSafely(bitmap, photoFile, 100)) {
                if (savePhoto)
                    BitmapLoader.scanMediaFile(context, photoFile.getAbsolutePath());
                owner.onPictureResult(photoFile.getAbsolutePath());
            } else
                owner.onPictureResult(null);
        } catch (Throwable th) {
            owner.onPictureResult(null);
            th.printStackTrace();
            System.gc();
        }
    }
}
