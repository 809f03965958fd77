/*
 * Download listener for the update library. It ignores start and progress events. When a download
 * ends with code 1 and the returned path names an existing file, it asks the system to install
 * that file as an APK.
 */
package com.valbelix.shine.ui;

import com.valbelix.lib.util.FileUtils;
import com.valbelix.lib.util.PackageUtils;
import com.umeng.update.UmengDownloadListener;

class SettingDownloadListener implements UmengDownloadListener {
    final SettingActivity activity;

    SettingDownloadListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnDownloadStart() {

    }

    @Override
    public void OnDownloadUpdate(int progress) {

    }

    @Override
    public void OnDownloadEnd(int code, String path) {
        // Any other end code, or a path that is not a file, drops the download without telling the
        // user.
        if (code == 1) {
            if (FileUtils.isFile(path)) {
                PackageUtils.installApk(activity, path);
            }
        }
    }
}
