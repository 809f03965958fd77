/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: the answer of
 * an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 an update (response set), 1 none, 3 network error. */
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
