package com.valbelix.shine.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbelix.lib.activity.CommonBaseFragment;
import com.valbelix.shine.module.camera.CameraView;

import java.io.File;

/**
 * Hosts a CameraView and, once a photo is saved, opens the editor on it. The view is built only in
 * onCreateContentView, so getCameraView and takePicture return null or fail before then.
 */
public class CameraFragment extends CommonBaseFragment implements CameraView.PhotoListener {
	private CameraView cameraView;
	private boolean useFrontCamera = false;
	private CameraView.ViewCallback cameraCallback;

	public static CameraFragment newInstance(boolean useFrontCamera) {
		CameraFragment fragment = new CameraFragment();
		Bundle args = new Bundle();
		args.putBoolean("extra_use_ffc", useFrontCamera);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCameraCallback(CameraView.ViewCallback cb) {
		this.cameraCallback = cb;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			// Missing arguments keep the back camera. The key must match the one written in
			// newInstance.
			useFrontCamera = bundle.getBoolean("extra_use_ffc", false);
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cameraView = new CameraView(context, useFrontCamera);
		// The callback is read when the view is built, so setCameraCallback has effect only if it
		// is called before onCreateContentView.
		cameraView.setCameraCallback(cameraCallback);
		return cameraView;
	}
	
	public CameraView getCameraView() {
		return cameraView;
	}
	
	public void takePicture() {
		cameraView.takePicture(this);
	}

	@Override
	public void onPhotoSaved(String tempPath) {
		// The temp path becomes a file Uri, read by EditImageActivity under "extra_uri".
		Uri uri = Uri.fromFile(new File(tempPath));
		context.startActivity(new Intent(context, EditImageActivity.class).putExtra("extra_uri", uri));
	}
}
