package com.valbelix.shine;

import android.content.Context;

import com.valbelix.lib.http.HttpClient;
import com.valbelix.lib.http.HttpResponse;
import com.valbelix.lib.http.HttpStatusException;
import com.valbelix.lib.http.UploadItem;
import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.manager.AccountManager;

import java.io.IOException;

/**
 * The Shine server's calls. Each uses a new HttpClient on the current API address and sends the
 * account's token in the "token" header. Every answer is JSON {code (0 ok, 401 session gone), msg,
 * data}.
 */
public class ShineApi {

	private static final String PREF_CURRENT_API = "current_api";

	/**
	 * The addresses the debug screen offers. No public server is known, so both point at this
	 * machine, on the port of the "shine.port" system property (default 8123).
	 */
	public static String[] hosts = {
			"http://127.0.0.1:" + System.getProperty("shine.port", "8123") + "/",
			"http://localhost:" + System.getProperty("shine.port", "8123") + "/"
	};

	private Context context;

	public ShineApi(Context context) {
		this.context = context;
	}

	/**
	 * The address chosen on the debug screen, else the first of hosts.
	 */
	public static String getCurrentApi(Context context) {
		return PrefHelper.getInstance(context).getString(PREF_CURRENT_API, hosts[0]);
	}

	public static void setCurrentApi(Context context, String api) {
		PrefHelper.getInstance(context).putString(PREF_CURRENT_API, api);
	}

	private HttpClient newClient() {
		HttpClient client = new HttpClient();
		client.setBaseUrl(getCurrentApi(context));
		String token = AccountManager.getInstance(context).getToken();
		if (token != null) {
			client.addHeader("token", token);
		}
		return client;
	}

	/**
	 * A page of messages older than last (the first page for last of 0 or less) → data.list.
	 */
	public HttpResponse getMessages(int last) throws HttpStatusException, IOException {
		HttpClient client = newClient();
		client.addParam("last", String.valueOf(last));
		return client.get("api/message/list");
	}

	/**
	 * → data.unread_num
	 */
	public HttpResponse getUnreadMessages() throws HttpStatusException, IOException {
		return newClient().get("api/message/unread");
	}

	/**
	 * The share of a shine by its hash → data.share
	 */
	public HttpResponse getShareInfo(String id) throws HttpStatusException, IOException {
		HttpClient client = newClient();
		client.addParam("hash", id);
		return client.get("api/share/info");
	}

	/**
	 * Creates the share of an uploaded image; type is the seconds it may be seen → data.share
	 */
	public HttpResponse pushImage(String imageUrl, int width, int height, int type) throws HttpStatusException, IOException {
		HttpClient client = newClient();
		client.addParam("image_url", imageUrl);
		client.addParam("width", String.valueOf(width));
		client.addParam("height", String.valueOf(height));
		client.addParam("type", String.valueOf(type));
		return client.post("api/share/create");
	}

	/**
	 * → data.types
	 */
	public HttpResponse getStickerTypes() throws HttpStatusException, IOException {
		return newClient().get("api/sticker/types");
	}

	/**
	 * The sticker groups of a type → data.stickers
	 */
	public HttpResponse getStickers(int typeId) throws HttpStatusException, IOException {
		HttpClient client = newClient();
		client.addParam("type_id", String.valueOf(typeId));
		return client.get("api/sticker/list");
	}

	/**
	 * Upload policies for the image and its thumbnail → data.shine, data.thumb
	 */
	public HttpResponse getUploadToken() throws HttpStatusException, IOException {
		return newClient().get("api/upload/token");
	}

	/**
	 * Sends the file at path to the upload url with its policy and signature → {code: 200, url}.
	 */
	public HttpResponse uploadImage(String url, String policy, String signature, String path,
			HttpClient.ProgressListener listener) throws HttpStatusException, IOException {
		HttpClient client = new HttpClient();
		client.addParam("policy", policy);
		client.addParam("signature", signature);
		client.addUploadItem(new UploadItem(path, "file", listener));
		return client.post(url);
	}

	/**
	 * Signs in with WeChat's code and open id → data.token, data.profile
	 */
	public HttpResponse loginWeixin(String code, String openId) throws HttpStatusException, IOException {
		HttpClient client = newClient();
		client.addParam("code", code);
		client.addParam("openid", openId);
		return client.post("api/user/login/weixin");
	}
}
