/*
 * Update-check callback. Status 0 shows the library's update dialog for the response, 1 shows a
 * toast that the app is current, and 3 shows a toast about the network; every other status is
 * ignored.
 */
package com.valbelix.shine.ui;

import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class SettingUpdateListener implements UmengUpdateListener {
    final SettingActivity activity;

    SettingUpdateListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse response) {
        switch (updateStatus) {
            case 0:
                // has update
                UmengUpdateAgent.showUpdateDialog(activity, response);
                break;
            case 1:
                // has no update
                ToastUtil.showToast(activity, R.string.newest_version);
                break;
            // Codes not listed here, such as 2, fall to default and show nothing.
            case 3:
                ToastUtil.showToast(activity, R.string.bad_network);
                break;
            default:
                break;
        }
    }
}
