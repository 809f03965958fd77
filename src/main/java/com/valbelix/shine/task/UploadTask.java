/*
 * Uploads an image in stages. It fetches a token holding two policies and uploads the full file
 * with the first. It then reads the file's dimensions, builds a mosaic thumbnail bounded by 480
 * pixels and uploads it with the second policy. Finally it registers the image with the server and
 * returns a ShareContent. Each upload publishes {1 on failure or 2 on success, size in KB}. upload
 * is the entry point for this chain, and the task passes itself as progress listener only when
 * progressEnabled is true.
 */
package com.valbelix.shine.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.valbelix.lib.http.HttpResponse;
import com.valbelix.lib.http.HttpClient.ProgressListener;
import com.valbelix.lib.util.Logger;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.file.FileConfig;
import com.valbelix.shine.type.ShareContent;
import com.valbelix.lib.util.BitmapUtils;
import com.valbelix.shine.util.MosaicUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadTask extends BaseTask implements ProgressListener {
    private boolean progressEnabled = false;
    /**
     * Passed unchanged to pushImage when the share is submitted.
     */
    private int uploadType;

    public UploadTask(Context context, int uploadType) {
        super(context);
        this.uploadType = uploadType;
    }

    /**
     * Wraps "data" as UploadInfo. A missing "shine" or "thumb" object throws and becomes
     * STATUS_ERROR.
     */
    protected TaskResult fetchUploadToken() {
        TaskResult result;
        try {
            JSONObject json = new ShineApi(context).getUploadToken().getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                result = TaskResult.ofData(TaskResult.STATUS_SUCCESS, null, new UploadInfo(json.getJSONObject("data")));
            }
        } catch (Exception e) {
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }

    /**
     * Returns the stored file's "url" only when the upload host replies with code 200. That is a
     * different success code from the 0 checked by parseResponse. A null response or any exception
     * yields null, which upload treats as failure.
     */
    protected String uploadToPolicy(UploadPolicy policy, String imageUrl, ProgressListener listener) {
        ShineApi api = new ShineApi(context);
        try {
            HttpResponse response = api.uploadImage(policy.url, policy.policy, policy.signature, imageUrl, listener);
            if (response != null) {
                JSONObject json = response.getJson();
                if (json.getInt("code") == 200) {
                    return json.optString("url");
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Requires imageUrl, width and height to have been filled in by upload before it is called.
     */
    protected TaskResult submitShare(UploadInfo info) {
        ShineApi api = new ShineApi(context);
        TaskResult result;
        try {
            JSONObject json = api.pushImage(info.imageUrl, info.width, info.height, uploadType).getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                result = TaskResult.ofData(TaskResult.STATUS_SUCCESS, null, new ShareContent(json.getJSONObject("data").getJSONObject("share")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }

    public TaskResult upload(File upload) {
        try {
            long tokenStart = System.currentTimeMillis();
            TaskResult result = fetchUploadToken();
            long uploadStart = System.currentTimeMillis();
            Logger.logDebug("UpyunTask", "get token time:" + (uploadStart - tokenStart));
            if (result.status == TaskResult.STATUS_SUCCESS) {
                UploadInfo info = (UploadInfo) result.data;
                String imgUrl = uploadToPolicy(info.shinePolicy, upload.getAbsolutePath(), progressEnabled ? this : null);
                // Size in whole KB, truncated, so a 1,500-byte file reports 1.
                int fileSize = (int) (upload.length() / 1024);
                if (imgUrl == null) {
                    publishProgress(new Integer[]{1, fileSize});
                    return TaskResult.ofStatus(TaskResult.STATUS_ERROR);
                }

                publishProgress(new Integer[]{2, fileSize});
                info.imageUrl = imgUrl;

                // 获取图片大小
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                // A bounds-only decode reads outWidth and outHeight without allocating pixels.
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(upload.getAbsolutePath(), decodeOptions);
                info.width = decodeOptions.outWidth;
                info.height = decodeOptions.outHeight;

                long uploadEnd = System.currentTimeMillis();
                Logger.logDebug("UpyunTask", "upload time:" + (uploadEnd - uploadStart));

                // 生成缩略图
                Bitmap bmp = BitmapUtils.decodeSampledBitmap(context, Uri.fromFile(upload), 480, 480, false);
                if (bmp == null) {
                    return TaskResult.ofStatus(TaskResult.STATUS_ERROR);
                } else {
                    // 生成缩略图并上传
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    // The mosaic covers the whole bitmap with a block size of one twentieth of the
                    // width, e.g. 24 pixels for a 480-wide thumbnail.
                    bmp = MosaicUtils.mosaic(bmp, new Rect(0, 0, width, height), width / 20);
                    File thumb = FileConfig.getTmpUploadFile(context);
                    // Saved at quality 100 to the temporary file from FileConfig before that file
                    // is uploaded.
                    BitmapUtils.saveBitmap(bmp, thumb, 100);
                    imgUrl = uploadToPolicy(info.thumbPolicy, thumb.getAbsolutePath(), progressEnabled ? this : null);
                    fileSize = (int) (thumb.length() / 1024);
                    if (imgUrl == null) {
                        publishProgress(new Integer[]{1, fileSize});
                        return TaskResult.ofStatus(TaskResult.STATUS_ERROR);
                    }
                    publishProgress(new Integer[]{2, fileSize});

                    // Reached only when both uploads succeed. Only the full image's url is stored
                    // in info, not the thumbnail's.
                    return submitShare(info);
                }
            } else {
                return result;
            }
        } catch (Exception e) {

        }
        // Reached only when an exception escapes one of the steps above before a return.
        return TaskResult.ofStatus(TaskResult.STATUS_ERROR);
    }

    /**
     * status:<br/>
     * 1: 图片上传失败<br/>
     * 2: 图片上传成功<br/>
     * 第二个值为文件大小(KB)
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        // Routes the untyped callback to the Integer overload. Every publishProgress call in this
        // class passes an Integer array.
        onProgressUpdate((Integer[]) values);
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        switch (progress[0]) {
            case 0:
                break;
        }
    }

    @Override
    public void onProgress(int percent) {

    }

    /**
     * Built from the token response. imageUrl, width and height stay at their defaults until
     * upload fills them.
     */
    public static class UploadInfo {
        public String imageUrl;
        public int width;
        public int height;

        public UploadPolicy shinePolicy;
        public UploadPolicy thumbPolicy;

        public UploadInfo(JSONObject json) throws JSONException {
            shinePolicy = new UploadPolicy(json.getJSONObject("shine"));
            thumbPolicy = new UploadPolicy(json.getJSONObject("thumb"));
        }
    }

    /**
     * Missing keys become empty strings through optString rather than throwing.
     */
    public static class UploadPolicy {
        public String url;
        public String host;
        public String thumbSuffix;
        public String policy;
        public String signature;

        public UploadPolicy(JSONObject json) {
            url = json.optString("url");
            host = json.optString("host");
            thumbSuffix = json.optString("thumb_suffix");
            policy = json.optString("policy");
            signature = json.optString("signature");
        }
    }
}
