package com.valbelix.shine.file;

import android.content.Context;
import android.os.Environment;

import com.valbelix.lib.util.DateUtils;
import com.valbelix.lib.util.FileUtils;

import java.io.File;

/**
 * Where the app writes its pictures: the album folder for kept photos, fixed files in the cache
 * folder for the temporary ones.
 */
public class FileConfig {
    /** The app's folder under the public pictures folder. */
    private static final String IMAGE_FOLDER = "Shine";

    /**
     * A new, not yet used .jpg file in the app's album folder; the folders are made and the file
     * is created empty so a second call never gives the same name.
     */
    public static File createImageFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_FOLDER);
        FileUtils.createDirectory(dir);
        String name = "IMG_" + DateUtils.formatDate("yyyyMMdd_HHmmss_SSS", System.currentTimeMillis());
        File file = new File(dir, name + ".jpg");
        int n = 1;
        while (file.exists()) {
            file = new File(dir, name + "_" + n + ".jpg");
            n++;
        }
        FileUtils.createFile(file);
        return file;
    }

    /** The photo taken while album saving is off. */
    public static File getTempImageFile(Context context) {
        return new File(context.getCacheDir(), "temp_image.jpg");
    }

    /** The square cut by CropActivity, read by the editor. */
    public static File getTempCropFile(Context context) {
        return new File(context.getCacheDir(), "temp_crop.jpg");
    }

    /** The edited image or its thumbnail on its way to the server. */
    public static File getTmpUploadFile(Context context) {
        return new File(context.getCacheDir(), "tmp_upload.jpg");
    }
}
