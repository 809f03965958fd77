/*
 * Shows an image from the Uri in its arguments and lets a CropImageView crop it. The ImageView and
 * crop helper are made on the first onCreateView and kept for the fragment's life. The bitmap is
 * loaded in onActivityCreated. getCroppedBitmap reads the result from the crop helper, so it works
 * only after onCreateView.
 */
package com.valbelix.shine.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbelix.lib.util.BitmapUtils;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.shine.module.crop.CropImageView;

public class FragmentImageDetail extends Fragment {
	protected Context context;
	protected Uri imageUri;
	
	private CropImageView cropView;
	private ImageView imageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		
		Bundle bundle = getArguments();
		imageUri = bundle.getParcelable("extra_image_uri");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(imageView == null) {
			imageView = new ImageView(context);
			cropView = new CropImageView(imageView, DisplayUtil.dipToPx(context, 50.0F), DisplayUtil.getScreenWidth(context));
		}
		// The kept view may still be attached to an earlier container. A View with a parent cannot
		// be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) imageView.getParent();
		if(parent != null) {
			parent.removeView(imageView);
		}
		return imageView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(imageUri != null) {
			// Decoding targets two thirds of the screen size; a 1080x1920 screen asks for about
			// 720x1280.
			int width = DisplayUtil.getScreenWidth(context) * 2 / 3;
			int height = DisplayUtil.getScreenHeight(context) * 2 / 3;
			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context, imageUri, width, height, true);
			imageView.setImageBitmap(bitmap);
			// initCrop is called only after a bitmap is set, and with no Uri the crop is never set
			// up.
			cropView.initCrop();
		}
	}
	
	public Bitmap getCroppedBitmap() {
		return cropView.getCroppedBitmap();
	}
}
