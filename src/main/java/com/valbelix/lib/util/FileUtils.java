/*
 * File checks and creation helpers that report failure as false rather than throwing;
 * isExternalStorageReady also shows a toast for each reason storage is unusable.
 */
package com.valbelix.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valbelix.lib.R;

import java.io.File;

public class FileUtils {
    public static boolean isExternalStorageReady(Context context) {
        final String state = Environment.getExternalStorageState();
        // Shared storage, for example mounted on a computer, gets the busy message; every other
        // unmounted state gets the no-card message.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            if (state.equals(Environment.MEDIA_SHARED)) {
                ToastUtil.showToast(context, R.string.lib_sdcard_busy);
            } else {
                ToastUtil.showToast(context, R.string.lib_sdcard_none);
            }
            return false;
        }
        return true;
    }

    /**
     * True when the directory already exists or mkdirs creates it; false for null, or when the
     * path is an existing file.
     */
    public static boolean createDirectory(File directory) {
        boolean exists = false;
        if (directory != null) {
            if (directory.exists() && directory.isDirectory()) {
                exists = true;
            } else {
                try {
                    // mkdirs also creates missing parents; it returns false if nothing was
                    // created.
                    exists = directory.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }
    
    /**
     * True when a regular file already exists or createNewFile makes one; a failing create, such
     * as a missing parent, is printed and gives false.
     */
    public static boolean createFile(File file) {
        boolean exists = false;
        if (file != null) {
            if (file.exists() && file.isFile()) {
                exists = true;
            } else {
                try {
                    exists = file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }

    public static boolean deleteFile(File file) {
        // A missing file counts as deleted and returns true; null returns false.
        return file == null ? false : (file.exists() ? file.delete()
                : true);
    }

    /**
     * Null or empty paths are rejected before a File is built.
     */
    public static boolean isFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return isFile(new File(path));
    }

    public static boolean isFile(File file) {
        return file != null && file.exists() && file.isFile();
    }
}
