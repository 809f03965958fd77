/*
 * Hosts a camera preview in a square layout as wide as the screen, and drives the camera through
 * the preview's surface callbacks. Those callbacks call openCamera, configurePreview and release.
 * Front cameras, and devices that report a smart bar, use a TextureView preview that captures by
 * grabbing the shown frame after a short delay. Other devices use a SurfaceView preview that
 * autofocuses and then takes a JPEG. Results return through onPictureResult. It hands the path to
 * PhotoListener at once, or, in surface mode while resumed is false, keeps it for onResume.
 * ViewCallback hears about capture start, readiness and flash changes.
 */
package com.valbelix.shine.module.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.FileUtils;
import com.valbelix.lib.util.Logger;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.util.DeviceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraView extends RelativeLayout implements Camera.AutoFocusCallback, View.OnClickListener {

    /**
     * The order of this array sets the cycling order of switchFlashMode, after modes the camera
     * lacks are dropped.
     */
    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_AUTO
    };

    private Context context;
    private int screenWidth;
    private int screenHeight;
    /**
     * The size choosers accept a size only if its area lies within bounds set relative to this
     * pixel count.
     */
    private int screenArea;
    /**
     * Only ever incremented. setFlashMode reduces it modulo the number of supported modes.
     */
    private int flashIndex = 0;

    private boolean frontCamera = true;
    /**
     * Package-visible so helper classes can reach them. photoTaken marks a result that is stored
     * but not yet delivered, and AutoFocusHandler clears it before each capture. resumed is set
     * only by onResume.
     */
    boolean resumed = false, photoTaken = false;
    CameraPreview preview;
    Camera camera;
    /**
     * Filled once by getSupportFlashMode and reused after that. It stays null when the camera
     * reports no flash modes, so the lookup then runs again on each call.
     */
    private List flashModes = null;
    private PhotoListener photoListener;
    private ViewCallback viewCallback = null;
    private String photoPath = null;
    private int cameraId;
    /**
     * Guards configurePreview so parameters are applied and startPreview is called once until
     * stopPreview clears it.
     */
    private boolean previewing = false;
    Comparator sizeComparator = new SizeComparator(this);
    /**
     * True when preview is a TexturePreview. It selects the bitmap-grab capture path and the
     * immediate delivery in onPictureResult.
     */
    private boolean textureMode = false;

    public CameraView(Context context, boolean frontCamera) {
        super(context);
        setBackgroundColor(Color.BLACK);
        this.context = context;
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(context);
        // The width is used for both dimensions, which makes the view square.
        this.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));
        screenArea = screenHeight * screenWidth;
        this.frontCamera = frontCamera;
        if (frontCamera) {
            preview = new TexturePreview(this);
            textureMode = true;
        } else if (DeviceUtils.hasSmartBar()) {
            preview = new TexturePreview(this);
            textureMode = true;
        } else {
            preview = new SurfacePreview(this);
            textureMode = false;
        }
        setOnClickListener(this);
        addView(preview.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setCameraCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void openCamera() {
        // An existing camera is kept and only rebound to the preview. Otherwise the first camera
        // facing the requested way is opened.
        if (camera == null) {
            if (frontCamera)
                cameraId = CameraUtil.getFrontCameraId();
            else
                cameraId = CameraUtil.getBackCameraId();
            camera = CameraUtil.openCamera(cameraId);
            if (camera == null) {
                ToastUtil.showToast(context, "打开相机失败");
                return;
            }
        }
        try {
            if (camera != null)
                preview.bindPreview(camera);
        } catch (IOException ex) {
            ToastUtil.showToast(context, "打开相机失败");
        }
        // Reapplies the current flash index. This is a no-op while no ViewCallback is set.
        setFlashMode(flashIndex);
    }

    public void stopPreview() {
        // If camera.stopPreview throws, previewing stays true.
        if (previewing && camera != null) {
            try {
                camera.stopPreview();
                previewing = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void release() {
        stopPreview();
        try {
            // When camera is already null the NullPointerException is caught, so a second release
            // only prints a stack trace.
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleRestart() {
        // After 350 ms PreviewRestarter calls notifyReady. Nothing else is restarted.
        postDelayed(new PreviewRestarter(this), 350);
    }

    public void configurePreview() {
        if (!previewing) {
            try {
                // getContext must be an Activity, or the cast throws and the catch below skips all
                // parameter setup. The display orientation also serves as the orientation input
                // for the capture rotation.
                int displayOrientation = CameraUtil.getDisplayOrientation((Activity) getContext(), cameraId);
                camera.setDisplayOrientation(displayOrientation);
                Camera.Parameters params = camera.getParameters();
                params.setRotation(CameraUtil.getCaptureRotation((Activity) getContext(), cameraId, displayOrientation));
                if (params != null) {
                    List picList = params.getSupportedPictureSizes();
                    // Sorting by largest area first makes each chooser return the largest size
                    // inside its area window.
                    Collections.sort(picList, sizeComparator);
                    CameraUtil.logSizes(picList);

                    Logger.logError("============");

                    List preList = params.getSupportedPreviewSizes();
                    Collections.sort(preList, sizeComparator);
                    CameraUtil.logSizes(preList);

                    Camera.Size picSize = chooseSize(picList);
                    // The preview size must match the picture size's width/height ratio within
                    // 0.1, so preview and photo share a shape where possible.
                    Camera.Size preSize = chooseAdjustedSize(preList, picSize);

                    Logger.logError("============");
                    Logger.logError("picSize:width=" + picSize.width + ", height=" + picSize.height);
                    Logger.logError("preSize:width=" + preSize.width + ", height=" + preSize.height);

                    // Fit the preview to the screen width, keeping the preview size's aspect ratio
                    RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) preview.getView().getLayoutParams();
                    if (previewParams != null) {
                        previewParams.width = DisplayUtil.getScreenWidth(getContext());
                        // Preview width over height treats the preview as turned to portrait. A
                        // 1280x720 preview on a 1080-wide screen gives a height of
                        // 1080*1280/720=1920.
                        previewParams.height = previewParams.width * preSize.width / preSize.height;
                        // This is negative when the preview is taller than this view. The 1920
                        // preview in a 1080 square gives a bottom margin of -840.
                        int offsetY = this.getHeight() - previewParams.height;
                        previewParams.topMargin = 0;
                        previewParams.bottomMargin = offsetY;
                        preview.getView().requestLayout();
                    }

                    params.setPictureSize(picSize.width, picSize.height);
                    params.setPreviewSize(preSize.width, preSize.height);

                    camera.setParameters(params);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A failure in startPreview is ignored. previewing is still set, so later calls do not
            // retry until stopPreview clears it.
            try {
                camera.startPreview();
            } catch (Exception e) {
            }
            previewing = true;
            scheduleRestart();
        }
    }

    /**
     * Returns the first size in list order whose area is above a quarter and below twice the
     * screen area, and whose ratio is within 0.1 of refSize. Without refSize only the area test
     * applies. For a 1080x1920 screen (2073600 pixels) the window is 518400 to 4147200. If nothing
     * fits it falls back to the first element, or null for an empty list.
     */
    public Camera.Size chooseAdjustedSize(List sizes, Camera.Size refSize) {
        if (refSize != null) {
            float ratio = (float) refSize.width / refSize.height;
            for (Object object : sizes) {
                Camera.Size size = (Camera.Size) object;
                int area = size.height * size.width;
                if (area < 2 * screenArea && area > screenArea / 4) {
                    float r = (float) size.width / size.height;
                    if (Math.abs(r - ratio) < 0.1F)
                        return size;
                }
            }
        } else {
            for (Object object : sizes) {
                Camera.Size size = (Camera.Size) object;
                int area = size.height * size.width;
                if (area < 2 * screenArea && area > screenArea / 4)
                    return size;
            }
        }

        Iterator iterator = sizes.iterator();
        Object object = iterator.hasNext() ? iterator.next() : null;
        return (Camera.Size) object;
    }

    /**
     * Works like chooseAdjustedSize with no ratio test and an inclusive lower bound of a third of
     * the screen area. On the sorted list it picks the largest picture under twice the screen
     * area. It falls back to the first element, or null when the list is empty.
     */
    public Camera.Size chooseSize(List list) {
        Object elem;
        for (Object object : list) {
            Camera.Size size = (Camera.Size) object;
            int area = size.height * size.width;
            if (area < 2 * screenArea && area >= screenArea / 3)
                return size;
        }
        Iterator iterator = list.iterator();
        if (iterator.hasNext()) {
            elem = iterator.next();
        } else {
            elem = null;
        }
        return (Camera.Size) elem;
    }

    @Override
    public void onClick(View v) {
        if (camera != null) {
            try {
                // A tap autofocuses with this view as the callback. onAutoFocus ignores the
                // outcome, and any exception is swallowed.
                camera.autoFocus(this);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    public void switchFlashMode() {
        // Without a ViewCallback or camera the index stays unchanged.
        if (null == viewCallback || null == camera)
            return;
        flashIndex++;
        setFlashMode(flashIndex);
    }

    private void setFlashMode(int flashModeIndex) {
        if (null == viewCallback || null == camera)
            return;
        Camera.Parameters parameters = camera.getParameters();
        List supportModes = getSupportFlashMode();
        String flashMode;
        if (supportModes != null && supportModes.size() > 0) {
            // The modulo keeps the growing index in range. With off and auto supported, index 3
            // selects auto because 3%2=1.
            flashMode = (String) supportModes.get(flashModeIndex % supportModes.size());
            Logger.logError("set current flash mode = " + flashMode);
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            Logger.logError("get flashMode = " + camera.getParameters().getFlashMode());
        } else {
            flashMode = null;
        }
        // The callback gets the filtered list, which may be null, and the applied mode, which is
        // null when no modes are supported.
        viewCallback.onFlashChanged(supportModes, flashMode);
    }

    public List getSupportFlashMode() {
        // Keeps only the FLASH_MODES entries the camera supports, in FLASH_MODES order. Other
        // platform modes are never offered.
        if (null == flashModes && null != camera) {
            List supportModes = camera.getParameters().getSupportedFlashModes();
            if (null != supportModes) {
                flashModes = new ArrayList(FLASH_MODES.length);
                for (String modeItem : FLASH_MODES) {
                    if (supportModes.contains(modeItem)) {
                        flashModes.add(modeItem);
                    }
                }
            }

            Logger.logError("=================");
            if (flashModes != null) {
                for (Object object : flashModes) {
                    String str = (String) object;
                    Logger.logDebug("support flash mode:" + str);
                }
            } else {
                Logger.logDebug("flash mode list is null");
            }
            Logger.logError("=================");
        }
        return flashModes;
    }

    public void takePicture(PhotoListener listener) {
        // Returns silently without a camera, or when saving to the gallery is on (the default) and
        // external storage is not ready.
        if (camera == null || (PrefHelper.getInstance(context).getBoolean("save_picture", true) && !FileUtils.isExternalStorageReady(context)))
            return;
        photoListener = listener;
        // Texture mode grabs the shown frame 300 ms later through CaptureTask. Surface mode
        // autofocuses first, and AutoFocusHandler then takes the picture.
        if (textureMode) {
            notifyCapturing();
            postDelayed(new CaptureTask(this), 300l);
        } else {
            camera.autoFocus(new AutoFocusHandler(this));
        }
    }

    public void onPictureResult(String path) {
        // Null means the capture or the save failed. The user sees a toast and the callback
        // returns to ready.
        if (null == path) {
            ToastUtil.showToast(context, "拍照失败");
            notifyReady();
            return;
        }
        photoPath = path;
        photoTaken = true;
        if (null != photoListener) {
            // Texture results go out at once. Surface results go out now only if onResume has run;
            // otherwise onResume delivers the stored path.
            if (textureMode) {
                photoListener.onPhotoSaved(path);
            } else if (resumed) {
                photoTaken = false;
                photoListener.onPhotoSaved(photoPath);
            }
        }
    }

    public void notifyCapturing() {
        if (viewCallback != null)
            viewCallback.onCapturing();
    }

    public void notifyReady() {
        if (null != viewCallback)
            viewCallback.onReady();
    }

    public void onPause() {
    }

    public void onResume() {
        // Only surface mode defers delivery, so texture mode ignores resume.
        if (!textureMode) {
            resumed = true;
            if (photoTaken && null != photoListener && null != photoPath) {
                photoTaken = false;
                photoListener.onPhotoSaved(photoPath);
            }
        }
    }

    /**
     * Receives the absolute path of the gallery or temporary photo file.
     */
    public static interface PhotoListener {
        public void onPhotoSaved(String path);
    }

    /**
     * onCapturing fires when a capture starts. onReady fires 350 ms after a preview start and
     * after a failed capture. onFlashChanged fires after each setFlashMode that runs.
     */
    public static interface ViewCallback {
        public void onCapturing();

        public void onReady();

        public void onFlashChanged(List modes, String currentMode);
    }
}
