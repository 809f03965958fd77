/*
 * Edits a photo with image and text stickers, then saves it, uploads it and offers WeChat sharing.
 * The sticker pickers and the text editor run as separate activities started for a result: request
 * 1 is an image sticker, 2 a new text and 3 an edit of a tapped text sticker. onActivityResult
 * adds or updates the matching sticker on editImageView. The share button runs SaveImageTask,
 * whose background doSave writes the bitmap and uploads it; success with share data opens the
 * share dialog. Share SDK callbacks become handler messages 1 to 3, which handleMessage turns into
 * UI feedback.
 */
package com.valbelix.shine.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.AnalyticsUtils;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.FileUtils;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.manager.RecentStickerManager;
import com.valbelix.shine.manager.ShareManager;
import com.valbelix.shine.module.sticker.DrawableSticker;
import com.valbelix.shine.module.sticker.EditImageView;
import com.valbelix.shine.module.sticker.StickerView;
import com.valbelix.shine.module.sticker.TextSticker;
import com.valbelix.shine.type.Sticker;
import com.valbelix.shine.type.ShareContent;
import com.valbelix.shine.type.StickerText;
import com.valbelix.shine.ui.view.EditMenuView;
import com.valbelix.shine.ui.view.EditTimeView;
import com.valbelix.shine.ui.view.TitleView;
import com.valbelix.shine.util.BitmapLoader;
import com.valbelix.lib.util.BitmapUtils;
import com.valbelix.shine.util.DeviceUtils;
import com.valbelix.shine.util.DialogUtil;
import com.valbelix.shine.util.ImageLoaderHelper;
import com.valbelix.shine.task.TaskResult;
import com.valbelix.shine.task.UploadTask;

import java.io.File;
import java.util.HashMap;

/**
 * 图片编辑界面
 * 
 */
public class EditImageActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener, StickerView.StickerListener, EditMenuView.OnMenuClickListener, EditTimeView.OnTimeSelectListener {
	View rootView;
	TitleView titleView;
	ProgressDialog progressDialog;
	
	View bottomView;
	
	EditImageView editImageView;
	EditMenuView menuView;
	EditTimeView timeView;

	/**
	 * Kept so saveImage can tell whether a save is still running.
	 */
	SaveImageTask saveTask;
	// 分享弹窗
	Dialog shareDialog;
	/**
	 * Set only from a successful upload result, and both share methods read it, so sharing needs a
	 * finished save first.
	 */
	ShareContent shareInfo;

	/**
	 * Created on the main thread in onCreate, so messages sent from the share callbacks are
	 * handled on that thread.
	 */
	Handler handler;

	// TextSticker控制
	TextSticker currentTextSticker;
	
	/**
	 * Set by adjustTimeViewByScreen and read by showTimeView to pick the title. It starts as true.
	 */
	boolean timeSelectable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Uri imageUri = getIntent().getParcelableExtra("extra_uri");
		if(imageUri == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_edit_image);
		
		rootView = findViewById(R.id.root);
		
		titleView = (TitleView) findViewById(R.id.title);
		titleView.rightImage.setOnClickListener(this);
		
		bottomView = findViewById(R.id.edit_bottom_view);
		
		editImageView = (EditImageView) findViewById(R.id.edit_sticker_view);
		editImageView.setImageUri(imageUri);
		int width = DisplayUtil.getScreenWidth(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editImageView.getLayoutParams();
		// Making the height equal to the screen width keeps the editing canvas square.
		params.height = width;
		editImageView.requestLayout();
		
		timeView = (EditTimeView) findViewById(R.id.edit_bottom_time_view);
		
		menuView = (EditMenuView) findViewById(R.id.edit_bottom_menu);

		timeView.setOnTimeSelectListener(this);
		menuView.setOnMenuClickListener(this);

		// The share manager is set up here, before any save or share can run.
		ShareManager.getInstance().init(this);

		handler = new Handler(this);
		
		// The runnable is queued with post, so it runs later on the UI thread rather than inside
		// onCreate.
		timeView.post(new EditImageRunnable(this));
	}
	
	public void adjustTimeViewByScreen() {
		// Reads sizes stored in preferences. A missing value reads as 0.
		int width = PrefHelper.getInstance(this).getInt("activity_width", 0);
		int height = PrefHelper.getInstance(this).getInt("activity_height", 0);
		// Compares height/width with 3/2 without dividing. For 1080x1920: 3840 > 3240, so the time
		// text is shown. For 1080x1440: 2880 > 3240 is false, so it is hidden. Missing values give
		// 0 > 0, which is also false.
		if(height * 2 > width * 3) {
			timeSelectable = true;
			timeView.timeText.setVisibility(View.VISIBLE);
		} else {
			timeSelectable = false;
			timeView.timeText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 保存分享
		case R.id.title_image_right:
			editImageView.deselectAll();
			AnalyticsUtils.trackEvent(this, "shine_click_share");
			saveImage();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled pickers and results without data are ignored for all three request codes.
		if(resultCode != RESULT_OK || data == null) {
			return;
		}
		
		switch (requestCode) {
		case 1:
			// 设置图片返回
			Sticker sticker = data.getParcelableExtra("extra_sticker");
			
			if(sticker == null) {
				return;
			}
			
			// The sticker is recorded as recently used before it is placed.
			RecentStickerManager.getInstance(this).addSticker(sticker);
			// The sticker image is read from the image loader's cached file for its url, not
			// downloaded again.
			Drawable drawable = Drawable.createFromPath(ImageLoaderHelper.getCachedFilePath(this, sticker.url));
			DrawableSticker drawableSticker = new DrawableSticker(this, drawable);
			editImageView.addSticker(drawableSticker);
			AnalyticsUtils.trackEvent(this, "shine_choose_sticker");
			break;
		case 2:
			// 设置文字返回
			StickerText stickerText = data.getParcelableExtra("extra_sticker_text");
			if(stickerText == null) {
				return;
			}
			TextSticker textSticker = new TextSticker(this, stickerText);
			// The listener lets a later tap on this sticker reach onStickerClicked, which opens
			// the editor with request 3.
			textSticker.setOnStickerListener(this);
			editImageView.addSticker(textSticker);
			HashMap<String, String> textStickerParamsMap = new HashMap<String, String>();
			// Length is reported only when there is text, but the colour name is always put, even
			// when it is null.
			if(stickerText.text != null) {
				textStickerParamsMap.put("length", String.valueOf(stickerText.text.length()));
			}
			
			textStickerParamsMap.put("color", stickerText.colorName);
			AnalyticsUtils.trackEvent(this, "shine_choose_text", textStickerParamsMap);
			break;
		case 3:
			// 编辑文字返回
			StickerText editedStickerText = data.getParcelableExtra("extra_sticker_text");
			if(editedStickerText == null || currentTextSticker == null) {
				return;
			}
			// Applies the edit to the sticker that was tapped. currentTextSticker is set only in
			// onStickerClicked, right before request 3 is started; after this activity is recreated it
			// is null and its stickers are gone, so the check above drops the edit.
			currentTextSticker.setStickerText(editedStickerText);
			HashMap<String, String> editTextParamsMap = new HashMap<String, String>();
			if(editedStickerText.text != null) {
				editTextParamsMap.put("length", String.valueOf(editedStickerText.text.length()));
			}
			
			editTextParamsMap.put("color", editedStickerText.colorName);
			AnalyticsUtils.trackEvent(this, "shine_edit_text", editTextParamsMap);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the time picker, and only a second back leaves the screen.
		if(timeView.getVisibility() == View.VISIBLE) {
			hideTimeView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 保存分享
	 */
	public void saveImage() {
		// Taps while a save is running are ignored. A new task is made each time because an
		// AsyncTask instance can be executed only once.
		if(saveTask == null || !saveTask.isRunning()) {
			// The time shown on the menu is captured when the save starts.
			saveTask = new SaveImageTask(this, menuView.getTime());
			saveTask.execute(new Void[0]);
		}
	}

	public void shareToWechat() {
		// Both share methods send a web-page card built from shareInfo. The outcome comes back
		// through onComplete, onError or onCancel.
		Wechat.ShareParams p = new Wechat.ShareParams();
		p.title = shareInfo.title;
		p.text = shareInfo.desc;
		p.url = shareInfo.url;
		p.imageUrl = shareInfo.imageUrl;
		p.shareType = Platform.SHARE_WEBPAGE;
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.share(p);
		// The two share methods differ in the target platform and in the channel label sent to
		// analytics.
		HashMap<String, String> chooseChannelParamsMap = new HashMap<String, String>();
		chooseChannelParamsMap.put("map", "friend");
		AnalyticsUtils.trackEvent(this, "shine_choose_channel", chooseChannelParamsMap);
	}

	public void shareToMoments() {
		WechatMoments.ShareParams p = new WechatMoments.ShareParams();
		p.title = shareInfo.title;
		p.text = shareInfo.desc;
		p.url = shareInfo.url;
		p.imageUrl = shareInfo.imageUrl;
		p.shareType = Platform.SHARE_WEBPAGE;
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		platform.setPlatformActionListener(this);
		platform.share(p);
		HashMap<String, String> chooseChannelParamsMap = new HashMap<String, String>();
		chooseChannelParamsMap.put("map", "pyq");
		AnalyticsUtils.trackEvent(this, "shine_choose_channel", chooseChannelParamsMap);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The message codes match the callbacks: 1 success, which also closes the share dialog and
		// the screen; 2 cancel; 3 failure.
		switch (msg.what) {
		case 1:
			ToastUtil.showToast(this, "分享成功");
			DialogUtil.dismiss(shareDialog);
			finish();
			break;
		case 2:
			ToastUtil.showToast(this, "分享取消");
			break;
		case 3:
			ToastUtil.showToast(this, "分享失败");
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well after this one.
		return false;
	}

	// 分享回调
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		logger.debug("========分享成功=========");
		// Posting through handler moves the result onto the thread that created it, where toasts
		// and dialogs can be touched.
		handler.sendEmptyMessage(1);
	}

	// 分享回调
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		logger.debug("========分享失败=========");
		handler.sendEmptyMessage(3);
	}

	// 分享回调
	@Override
	public void onCancel(Platform platform, int action) {
		logger.debug("========分享取消=========");
		handler.sendEmptyMessage(2);
	}

	/**
	 * 保存图片任务
	 */
	class SaveImageTask extends UploadTask {
		/**
		 * Set in the background by doSave before any progress is published, then read by
		 * onProgressUpdate on the UI thread.
		 */
		File savedFile;
		
		public SaveImageTask(Context context, int time) {
			super(context, time);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(progressDialog == null) {
				progressDialog = new ProgressDialog(EditImageActivity.this);
				progressDialog.setMessage("正在生成闪拍...");
				progressDialog.setCancelable(false);
			}
			DialogUtil.show(progressDialog);
		}
		
		@Override
		protected void onProgressUpdate(Object[] values) {
			// Bridges the raw override to the typed one. The cast holds because doSave publishes
			// only Integer arrays.
			onProgressUpdate((Integer[]) values);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Code 3 means the image went to the album and an upload follows, so only a media scan
			// runs. Code 4 means it was saved without WeChat, so the scan is followed by a toast
			// and the task ends.
			switch (progress[0]) {
			case 3:
				BitmapLoader.scanMediaFile(context, savedFile.getAbsolutePath());
				break;
			case 4:
				BitmapLoader.scanMediaFile(context, savedFile.getAbsolutePath());
				ToastUtil.showToast(context, "已保存到相册");
				break;
			}
		}
		
		protected TaskResult doSave(Void... v) {
			Bitmap bitmap = editImageView.getBitmap();
			
			if(bitmap == null) {
				// With no bitmap to save, the task fails at once and nothing is written.
				return TaskResult.ofStatus(TaskResult.STATUS_ERROR);
			}
			
			// Step.1-是否安装微信
			boolean isWeChatInstalled = DeviceUtils.isWeChatInstalled(context);
			// Step.2-是否保存图片到相册
			boolean saveToAlbum = PrefHelper.getInstance(context).getBoolean("save_picture", true);
			
			// Without WeChat, or with "save_picture" on (the default), the image goes to a new
			// image file. Otherwise it goes to the temporary upload file, which is not scanned
			// into the gallery.
			if(!isWeChatInstalled) {
				// 没有安装微信直接保存
				savedFile = FileConfig.createImageFile();
			} else if(saveToAlbum) {
				// 保存到相册后再分享
				savedFile = FileConfig.createImageFile();
			} else {
				// 不保存到相册，使用临时上传文件
				savedFile = FileConfig.getTmpUploadFile(context);
			}
			
			// Step.3-图片压缩保存
			int quality = BitmapUtils.compressToSize(bitmap, 90, 30, 100);
			// The computed quality is used only when WeChat is installed. Otherwise the image is
			// saved at full quality 100.
			boolean result = BitmapUtils.saveBitmap(bitmap, savedFile, isWeChatInstalled ? quality : 100);
			if(result) {
				if(!isWeChatInstalled) {
					// Without WeChat nothing is uploaded. The success result carries no data, so
					// onResult opens no share dialog.
					publishProgress(new Integer[]{4});
					return TaskResult.ofStatus(TaskResult.STATUS_SUCCESS);
				}
				
				if(saveToAlbum) {
					publishProgress(new Integer[]{3});
				}
			} else {
				// A failed write deletes whatever was written, so no broken file is left behind.
				FileUtils.deleteFile(savedFile);
				return TaskResult.ofStatus(TaskResult.STATUS_ERROR);
			}
			// Step.4-图片上传
			return upload(savedFile);
		}
		
		@Override
		protected TaskResult fetch(Object[] params) {
			// execute passes an empty Void array, which doSave accepts and ignores.
			return doSave((Void[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onResult((TaskResult) result);
		}
		
		@Override
		protected void onResult(TaskResult result) {
			super.onResult(result);
			
			DialogUtil.dismiss(progressDialog);
			// Only success with data opens the share dialog, and statuses other than success or
			// error show nothing.
			if(result.status == TaskResult.STATUS_SUCCESS) {
				if(result.data != null) {
					shareInfo = (ShareContent) result.data;
					showShareDialog();
				}
			} else if(result.status == TaskResult.STATUS_ERROR) {
				ToastUtil.showToast(context, "生成闪拍失败");
			}
		}
	}

	public void showShareDialog() {
		// The dialog is built on first use and reused after that.
		if(shareDialog == null) {
			shareDialog = new Dialog(this, R.style.Dialog);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_shine, null);
			ImageView wechatSessionView = (ImageView) view.findViewById(R.id.share_wechat_session);
			ImageView wechatFriendView = (ImageView) view.findViewById(R.id.share_wechat_friend);

			wechatSessionView.setOnClickListener(new EditImageFirstClickListener(this));
			wechatFriendView.setOnClickListener(new EditImageSecondClickListener(this));

			shareDialog.setContentView(view);
			shareDialog.setCanceledOnTouchOutside(true);
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.menu_dialog_animation);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.width = DisplayUtil.getScreenWidth(this);
			// The sheet takes bottomView's height when it is built, so it covers the bottom panel.
			// Later size changes are not picked up.
			wl.height = bottomView.getHeight();
			window.setAttributes(wl);
		}

		DialogUtil.show(shareDialog);
	}
	
	@Override
	public void onStickerDeleted(StickerView s) {
		logger.debug("onStickerDelete");
	}
	
	@Override
	public void onStickerReversed(StickerView s) {
		logger.debug("onStickerReverse");
	}
	
	@Override
	public void onStickerClicked(boolean selected, StickerView s) {
		logger.debug("onStickerClick");
		// Only selecting a text sticker opens the editor. Image stickers and deselection do
		// nothing here.
		if(selected && s instanceof TextSticker) {
			currentTextSticker = (TextSticker) s;
			StickerText text = currentTextSticker.getStickerText();
			Intent intent = new Intent(this, StickerTextActivity.class);
			intent.putExtra("extra_sticker_text", text);
			// Request 3 is handled in onActivityResult, which applies the edited text to
			// currentTextSticker.
			startActivityForResult(intent, 3);
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	public void onStickerCancel() {
		
	}
	
	@Override
	public void onAddDrawableSticker() {
		// The result comes back as request 1 and adds an image sticker.
		startActivityForResult(new Intent(this, StickerDrawableActivity.class), 1);
		overridePendingTransition(R.anim.activity_in_from_bottom, R.anim.activity_stay);
	}
	
	@Override
	public void onAddTextSticker() {
		// The result comes back as request 2 and adds a new text sticker.
		startActivityForResult(new Intent(this, StickerTextActivity.class), 2);
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onTimeMenuClick() {
		showTimeView();
	}

	@Override
	public void onTimeSelected(int time) {
		// The menu keeps the chosen time, and saveImage reads it from there.
		menuView.setTime(time);
		hideTimeView();
		HashMap<String, String> timeParamsMap = new HashMap<String, String>();
		timeParamsMap.put("time", String.valueOf(time));
		AnalyticsUtils.trackEvent(this, "shine_choose_number", timeParamsMap);
	}

	public void showTimeView() {
		timeView.setVisibility(View.VISIBLE);
		// The title buttons are hidden while the picker is open, so share and back cannot be
		// tapped mid-pick. hideTimeView shows them again.
		titleView.rightImage.setVisibility(View.INVISIBLE);
		titleView.leftImage.setVisibility(View.INVISIBLE);
		if(timeSelectable) {
			titleView.setTitle(R.string.title_edit_image_time);
		} else {
			titleView.setTitle(R.string.edit_time);
		}
	}

	public void hideTimeView() {
		timeView.setVisibility(View.INVISIBLE);
		titleView.rightImage.setVisibility(View.VISIBLE);
		titleView.leftImage.setVisibility(View.VISIBLE);
		titleView.setTitle(R.string.title_edit_image);
	}
}
