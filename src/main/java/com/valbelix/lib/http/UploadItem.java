/*
 * Describes one multipart file part: field name, content type, and a source HttpClient reads as
 * byte data, else a bitmap, else a file.
 */
package com.valbelix.lib.http;

import android.graphics.Bitmap;

import com.valbelix.lib.http.HttpClient.ProgressListener;

import java.io.File;

public class UploadItem {
	private File file;
	private String fieldName;
	private String contentType = "image/*";
	private Bitmap bitmap;
	/**
	 * JPEG quality, 0 to 100, applied only when the bitmap is the source.
	 */
	private int quality = 100;
	private ProgressListener listener = null;
	private byte[] data;
	
	/**
	 * Only the file is set here, so HttpClient streams it and reports progress to the listener,
	 * which may be null.
	 */
	public UploadItem(String path, String fieldName, ProgressListener listener) {
		this.file = new File(path);
		this.fieldName = fieldName;
		this.listener = listener;
	}
	
	
	public String getFileName() {
		return file.getName();
	}
	
	public String getFieldName() {
		return fieldName;
	}


	public String getContentType() {
		return contentType;
	}



	public Bitmap getBitmap() {
		return bitmap;
	}


	public int getQuality() {
		return quality;
	}


	public byte[] getData() {
		return data;
	}


	public File getFile() {
		return file;
	}


	public ProgressListener getListener() {
		return listener;
	}

}
