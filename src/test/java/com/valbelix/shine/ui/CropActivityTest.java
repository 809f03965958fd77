/*
 * Drives the album-pick, crop and edit flow with native graphics, then checks how the crop screen
 * bounds dragging. An unreadable file picked from the album must toast and start nothing. A banded
 * JPEG picked from the album must open the crop screen, write a 200x200 square to the temp crop
 * file and lead the camera to the editor with that file. The drag test reuses the same banded
 * image, and its second drag starts from wherever the first one left the image.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbelix.lib.util.BitmapUtils;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.file.FileConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest extends ShineTestBase {

    /** A bad pick toasts; a good one (decoded 200x300, frame covers rows 50..250) is cropped and edited. */
    @Test
    public void pickCropAndEdit() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        File text = new File(app.getCacheDir(), "not_image.jpg");
        FileWriter writer = new FileWriter(text);
        writer.write("not an image");
        writer.close();
        pick(camera, Uri.fromFile(text));
        assertEquals("选取图片失败", ShadowToast.getTextOfLatestToast());
        // Null here shows that the failed decode stopped the flow before any crop screen was
        // requested.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());

        Uri image = Uri.fromFile(bandedImage());
        pick(camera, image);
        IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen gets the picked Uri as it is, under "extra_image_uri".
        assertEquals(image, crop.intent.getParcelableExtra("extra_image_uri"));

        final CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.crop_image_ok).performClick();
        // The crop result is checked only once the activity is finishing, since saving the square
        // may not be done when the click returns.
        waitFor(() -> cropActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // The square is read back from the temp crop file that FileConfig names, so the test sees
        // the bytes the crop actually wrote.
        Bitmap square = BitmapFactory.decodeStream(new FileInputStream(FileConfig.getTempCropFile(app)));
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // Worked case: the decoded 200x300 image has 100-row bands, and the frame keeps rows
        // 50..250. Crop row 20 is source row 70 (red), row 100 is source row 150 (green) and row
        // 180 is source row 230 (blue).
        assertTrue(Color.red(square.getPixel(100, 20)) > 200);
        assertTrue(Color.green(square.getPixel(100, 100)) > 200);
        assertTrue(Color.blue(square.getPixel(100, 180)) > 200);

        // Passing the crop request's intent back as a successful result is what makes the camera
        // start the editor on the crop file.
        shadowOf(camera).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(FileConfig.getTempCropFile(app)), edit.getParcelableExtra("extra_uri"));
    }

    /** Dragging the image far either way stops at the frame's edges (frame 0,50 to 320,370). */
    @Test
    public void dragCannotUncoverTheFrame() throws Exception {
        Intent intent = new Intent(app, CropActivity.class).putExtra("extra_image_uri", Uri.fromFile(bandedImage()));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        ImageView image = (ImageView) ((ViewGroup) activity.detailFragment.getView()).getChildAt(0);
        RectF shown = drag(image, 500);
        assertEquals(0, shown.left, 0.01f);
        assertEquals(50, shown.top, 0.01f);
        shown = drag(image, -1000);
        assertEquals(320, shown.right, 0.01f);
        assertEquals(370, shown.bottom, 0.01f);
    }

    private void pick(CameraActivity camera, Uri uri) {
        camera.findViewById(R.id.camera_album).performClick();
        IntentForResult album = shadowOf(camera).getNextStartedActivityForResult();
        // The album pick must use request code 1, and the result below is delivered for that same
        // request.
        assertEquals(1, album.requestCode);
        // The picked Uri travels as the result intent's data, as a gallery would return it.
        shadowOf(camera).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** A 400x600 JPEG: red, green and blue bands 200 rows each. */
    private File bandedImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            // Each clip is saved and restored so it applies to one band only. Without the restore,
            // the clips would intersect and the second and third fills would paint nothing.
            canvas.save();
            canvas.clipRect(0, i * 200, 400, i * 200 + 200);
            canvas.drawColor(colors[i]);
            canvas.restore();
        }
        File file = new File(app.getCacheDir(), "picked.jpg");
        // Quality 100 keeps the bands close to pure colour, so the channel checks above 200 after
        // the crop still hold.
        BitmapUtils.saveBitmap(bitmap, file, 100);
        return file;
    }

    /** Drags the image by (d, d) and returns where the image is shown. */
    private static RectF drag(ImageView image, float d) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and start at (160, 200), so only the distance d
        // differs between calls.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160 + d, 200 + d, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160 + d, 200 + d, 0));
        // The drawable's bounds are in image coordinates. Mapping them through the image matrix
        // gives the rectangle shown on screen, which is then compared with the frame.
        RectF rect = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(rect);
        return rect;
    }
}
