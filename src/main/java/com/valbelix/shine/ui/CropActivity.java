/*
 * Lets the user crop an image passed in by Uri and writes the crop to a temporary file. onCreate
 * hands the Uri to a FragmentImageDetail that shows the crop area. The OK button starts
 * CropImageTask, which in the background asks that fragment for the cropped bitmap and saves it. A
 * successful save ends the activity with RESULT_OK, and a failure shows a toast and keeps the
 * screen open. The progress dialog is built on the first crop and reused after that.
 */
package com.valbelix.shine.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbelix.lib.task.CallbackTask;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.ui.view.TitleView;
import com.valbelix.lib.util.BitmapUtils;
import com.valbelix.shine.util.DialogUtil;

import java.io.File;

public class CropActivity extends BaseFragmentActivity implements View.OnClickListener {
	TitleView titleView;
	View bottomView;
	ProgressDialog progressDialog;
	
	Uri imageUri;
	FragmentImageDetail detailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no Uri there is nothing to crop, so the activity closes before any layout is set.
		imageUri = getIntent().getParcelableExtra("extra_image_uri");
		if(imageUri == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_crop);
		
		titleView = (TitleView) findViewById(R.id.title);
		bottomView = findViewById(R.id.crop_image_bottom);
		int size = DisplayUtil.getScreenWidth(this);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
		// Pushing the bottom buttons down by one screen width leaves a square area of that width
		// above them for the image. On a 1080-pixel-wide screen the buttons start 1080 pixels from
		// the top.
		params.topMargin = size;
		bottomView.requestLayout();
		
		findViewById(R.id.crop_image_cancel).setOnClickListener(this);
		findViewById(R.id.crop_image_ok).setOnClickListener(this);
		
		detailFragment = new FragmentImageDetail();
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_image_uri", imageUri);
		detailFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_id, detailFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_image_cancel:
			finish();
			break;
		case R.id.crop_image_ok:
			File file = FileConfig.getTempCropFile(this);
			if(file == null) {
				ToastUtil.showToast(CropActivity.this, "裁剪图片失败");
				return;
			}
			// The target file is the task's only parameter, and cropImage reads it as f[0].
			new CropImageTask().execute(new File[]{file});
			break;
		default:
			break;
		}
	}
	
	class CropImageTask extends CallbackTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(CropActivity.this);
				progressDialog.setMessage("正在裁剪...");
				progressDialog.setCancelable(false);
			}
			DialogUtil.show(progressDialog);
		}
		
		protected Boolean cropImage(File... f) {
			try {
				// The crop is saved at quality 100. Any exception while cropping or writing turns
				// into false, which leads to the failure toast.
				return BitmapUtils.saveBitmap(detailFragment.getCroppedBitmap(), f[0], 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onCropResult((Boolean) result);
		}
		
		protected void onCropResult(Boolean result) {
			super.onPostExecute(result);
			
			DialogUtil.dismiss(progressDialog);
			if(result) {
				// No Intent data is attached, so the caller gets only the status.
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showToast(CropActivity.this, "裁剪图片失败");
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return cropImage((File[]) params);
		}
	}
}
