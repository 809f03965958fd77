/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: the progress of
 * an update download.
 */
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    /** code 1: done, path is the downloaded file. */
    void OnDownloadEnd(int code, String path);
}
