package com.valbelix.shine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.AnalyticsUtils;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.manager.PushManager;
import com.valbelix.shine.module.camera.CameraUtil;
import com.valbelix.shine.module.camera.CameraView;
import com.valbelix.shine.task.UnreadCountTask;
import com.valbelix.shine.util.BitmapLoader;

import java.util.List;

public class CameraActivity extends BaseFragmentActivity implements View.OnClickListener, CameraView.ViewCallback {
    View rootView;
    LinearLayout cameraViewContainer;
    LinearLayout menuContainer;
    CameraFragment cameraFragment;
    ImageView logoView;
    ImageView lightButton;
    ImageView cameraSwitchButton;
    ImageView albumButton;
    ImageView takeButton;
    ImageView moreButton;
    TextView messageView;
    ImageView shutterUpView;
    ImageView shutterDownView;

    boolean frontCamera = false;

    UnreadCountTask syncTask;
    RefreshReceiver refreshReceiver;
    boolean shuttersOpen = false;

    int shutterUpClosedY;
    int shutterUpOpenY;
    int shutterDownOpenY;
    int shutterDownClosedY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        rootView = findViewById(R.id.root);
        logoView = (ImageView) findViewById(R.id.camera_logo);
        cameraViewContainer = (LinearLayout) findViewById(R.id.camera_view_container);
        menuContainer = (LinearLayout) findViewById(R.id.camera_menu_container);
        lightButton = (ImageView) findViewById(R.id.camera_light);
        cameraSwitchButton = (ImageView) findViewById(R.id.camera_view);
        albumButton = (ImageView) findViewById(R.id.camera_album);
        takeButton = (ImageView) findViewById(R.id.camera_take);
        moreButton = (ImageView) findViewById(R.id.camera_more);
        messageView = (TextView) findViewById(R.id.camera_message);
        shutterUpView = (ImageView) findViewById(R.id.camera_shutter_up);
        shutterDownView = (ImageView) findViewById(R.id.camera_shutter_down);

        lightButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        messageView.setOnClickListener(this);

        cameraFragment = CameraFragment.newInstance(frontCamera);
        cameraFragment.setCameraCallback(this);
        layoutViews();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_id, cameraFragment).commit();

        updateMessageBadge();
        refresh();

        refreshReceiver = new RefreshReceiver();
        refreshReceiver.register();
    }

    public void layoutViews() {
        int titleViewHeight = getResources().getDimensionPixelOffset(R.dimen.title_view_height);

        int activityWidth = PrefHelper.getInstance(this).getInt("activity_width", 0);
        int activityHeight = PrefHelper.getInstance(this).getInt("activity_height", 0);

        RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
        RelativeLayout.LayoutParams cameraViewLayoutParams = (RelativeLayout.LayoutParams) cameraViewContainer.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) messageView.getLayoutParams();

        if(activityHeight * 2 > activityWidth * 3) {
            // 屏幕高宽比大于3:2
            menuLayoutParams.topMargin = activityWidth + titleViewHeight;
            cameraViewLayoutParams.topMargin = activityWidth + titleViewHeight + titleViewHeight;
            messageLayoutParams.topMargin = activityWidth + titleViewHeight - DisplayUtil.dipToPx(this, 55f);
            menuContainer.setBackgroundResource(R.color.bg_camera_menu);
        } else {
            menuLayoutParams.topMargin = 0;
            cameraViewLayoutParams.topMargin = activityWidth + titleViewHeight;
            messageLayoutParams.topMargin = activityWidth + titleViewHeight - DisplayUtil.dipToPx(this, 55f);
            menuContainer.setBackgroundResource(R.color.bg_color);
        }

        Drawable shutterUpDrawable = getResources().getDrawable(R.drawable.bg_shutter_anim_up);
        Drawable shutterDownDrawable = getResources().getDrawable(R.drawable.bg_shutter_anim_down);
        int shutterUpHeight = shutterUpDrawable.getIntrinsicHeight() * activityWidth / shutterUpDrawable.getIntrinsicWidth();
        int shutterDownHeight = shutterDownDrawable.getIntrinsicHeight() * activityWidth / shutterDownDrawable.getIntrinsicWidth();

        shutterUpDrawable.setBounds(0, 0, activityWidth, shutterUpHeight);
        shutterDownDrawable.setBounds(0, 0, activityWidth, shutterDownHeight);

        shutterUpView.setImageDrawable(shutterUpDrawable);
        shutterDownView.setImageDrawable(shutterDownDrawable);

        shutterUpClosedY = titleViewHeight;
        shutterUpOpenY = titleViewHeight - shutterUpHeight;
        shutterDownClosedY = titleViewHeight + activityWidth - shutterDownHeight;
        shutterDownOpenY = titleViewHeight + activityWidth;

        RelativeLayout.LayoutParams shutterUpLayoutParams = (RelativeLayout.LayoutParams) shutterUpView.getLayoutParams();
        RelativeLayout.LayoutParams shutterDownLayoutParams = (RelativeLayout.LayoutParams) shutterDownView.getLayoutParams();

        shutterUpLayoutParams.width = activityWidth;
        shutterUpLayoutParams.height = shutterUpHeight;
        shutterDownLayoutParams.width = activityWidth;
        shutterDownLayoutParams.height = shutterDownHeight;

        shutterUpLayoutParams.topMargin = shutterUpClosedY;
        shutterDownLayoutParams.topMargin = shutterDownClosedY;

        shutterUpView.requestLayout();
        shutterDownView.requestLayout();
        menuContainer.requestLayout();
        cameraViewContainer.requestLayout();
        messageView.requestLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cameraFragment != null) {
            CameraView cameraView = cameraFragment.getCameraView();
            if(cameraView != null) {
                cameraView.scheduleRestart();
            }
        }
    }

    public void refresh() {
        syncMessages();
        PushManager.registerPush(this);
    }

    public void syncMessages() {
        if(!AccountManager.getInstance(this).isLoggedIn()) {
            return;
        }

        if (syncTask != null && syncTask.isRunning()) {
            return;
        }

        syncTask = new UnreadCountTask(this);
        syncTask.execute(new Void[0]);
    }

    public void updateMessageBadge() {
        if(!AccountManager.getInstance(this).isLoggedIn()) {
            messageView.setVisibility(View.INVISIBLE);
            return;
        }

        int unreadCount = PrefHelper.getInstance(this).getInt("msg_unread_num", 0);
        if(unreadCount > 0) {
            messageView.setText(String.valueOf(unreadCount));
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(refreshReceiver != null) {
            refreshReceiver.unregister();
        }
    }


    class RefreshReceiver extends BroadcastReceiver {

        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null
                    && "action_refresh_msg".equals(action)) {
                updateMessageBadge();
            }
        }

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action_refresh_msg");
                LocalBroadcastManager.getInstance(CameraActivity.this).registerReceiver(this, intentFilter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                LocalBroadcastManager.getInstance(CameraActivity.this).unregisterReceiver(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.camera_light:
                if (!frontCamera) {
                    cameraFragment.getCameraView().switchFlashMode();
                    AnalyticsUtils.trackEvent(this, "shine_switch_flash");
                }
                break;
            case R.id.camera_view:
                // 切换前后置摄像头
                if (!CameraUtil.hasFrontCamera()) {
                    ToastUtil.showToast(CameraActivity.this, "您的手机没有前置摄像头");
                    break;
                }
                lightButton.setImageResource(R.drawable.ic_camera_light_off);
                frontCamera = !frontCamera;
                cameraFragment = CameraFragment.newInstance(frontCamera);
                cameraFragment.setCameraCallback(this);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container_id, cameraFragment).commit();
                AnalyticsUtils.trackEvent(this, "shine_switch_camera");
                break;
            case R.id.camera_take:
                cameraFragment.takePicture();
                AnalyticsUtils.trackEvent(this, "shine_click_shot");
                break;
            case R.id.camera_message:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.camera_album:
                try {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                } catch(Exception e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
                    } catch(Exception e2) {
                        ToastUtil.showToast(CameraActivity.this, R.string.no_album);
                    }
                }
                AnalyticsUtils.trackEvent(this, "shine_choose_photo");
                break;
            case R.id.camera_more:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        if(!BitmapLoader.canDecode(this, uri)) {
                            uri = null;
                            ToastUtil.showToast(this, "选取图片失败");
                        }

                        if(uri != null) {
                            Intent intent = new Intent(this, CropActivity.class);
                            intent.putExtra("extra_image_uri", uri);
                            startActivityForResult(intent, 2);
                        }

                    }
                    break;
                case 2:
                    Uri imageUri = Uri.fromFile(FileConfig.getTempCropFile(this));
                    startActivity(new Intent(this, EditImageActivity.class).putExtra("extra_uri", imageUri));
                    break;
            }
        }
    }

    @Override
    public void onFlashChanged(List flashModes, String currentFlash) {
        if (flashModes != null && flashModes.size() > 1) {
            if (Parameters.FLASH_MODE_ON.equals(currentFlash)) {
                lightButton.setImageResource(R.drawable.ic_camera_light_on);
            } else if (Parameters.FLASH_MODE_AUTO.equals(currentFlash)) {
                lightButton.setImageResource(R.drawable.ic_camera_light_auto);
            } else {
                lightButton.setImageResource(R.drawable.ic_camera_light_off);
            }
        } else {
            lightButton.setImageResource(R.drawable.ic_camera_light_off);
        }
    }

    @Override
    public void onReady() {
        if(!shuttersOpen) {
            shuttersOpen = true;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(shutterUpView, "y", shutterUpClosedY, shutterUpOpenY),
                    ObjectAnimator.ofFloat(shutterDownView, "y", shutterDownClosedY, shutterDownOpenY)
            );
            animatorSet.addListener(new CameraPreviewStartListener(this));
            animatorSet.setDuration(300).start();
        }
    }

    @Override
    public void onCapturing() {
        if(shuttersOpen) {
            shuttersOpen = false;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(shutterUpView, "y", shutterUpOpenY, shutterUpClosedY),
                    ObjectAnimator.ofFloat(shutterDownView, "y", shutterDownOpenY, shutterDownClosedY)
            );
            animatorSet.addListener(new CameraPreviewStopListener(this));
            animatorSet.setDuration(300).start();
        }

    }
}
