/*
 * Stateful request builder: headers, params and upload items accumulate across calls, then get()
 * or post() hands them to execute(), which resolves the URL, opens an OkHttp-backed
 * HttpURLConnection, writes the body and wraps the reply in an HttpResponse. Params go into the
 * query for GET and into the body for POST, which becomes multipart once any upload item has been
 * added. Only removeHeader() takes state away, so later requests on one instance reuse what was
 * added. Non-2xx statuses are thrown as HttpStatusException.
 */
package com.valbelix.lib.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.valbelix.lib.util.Logger;
import com.valbelix.lib.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClient {

	private Map headers = null;
	private Map params = null;
	private List uploadItems = null;
	private String baseUrl = null;
	private boolean enabled = false;
	/**
	 * Number of attempts execute() makes; at 1 the first failure is rethrown without retry.
	 */
	private int maxAttempts = 1;

	private Logger logger = Logger.forClass(getClass());

	public interface ProgressListener {
		public void onProgress(int progress);
	}

	public void setBaseUrl(String url) {
		baseUrl = url;
	}

	public void addHeader(String name, String value) {
		if (headers == null) {
			headers = new HashMap();
		}
		headers.put(name, value);
	}

	public void addParam(String name, String value) {
		if (params == null) {
			params = new HashMap();
		}
		params.put(name, value);
	}

	public void addUploadItem(UploadItem item) {
		if (uploadItems == null) {
			uploadItems = new ArrayList();
		}
		uploadItems.add(item);
	}

	public void removeHeader(String name) {
		if (headers != null) {
			headers.remove(name);
		}
	}

	public HttpResponse get(String url) throws HttpStatusException, IOException {
		return execute(url, "GET");
	}

	public HttpResponse post(String url) throws HttpStatusException, IOException {
		return execute(url, "POST");
	}

	/**
	 * Form-encodes entries as key=value joined by '&', skipping null keys or values; the separator
	 * precedes each kept entry after the first, so skipped entries leave no stray '&'.
	 */
	private String encodeParams(Map params) {
		if (params == null || params.isEmpty()) {
			return "";
		}

		StringBuilder encodedParams = new StringBuilder();
		boolean firstParam = true;

		for (Object key : params.keySet()) {
			if (key == null || params.get(key) == null)
				continue;

			if (firstParam) {
				firstParam = false;
			} else {
				encodedParams.append("&");
			}

			try {
				encodedParams.append(URLEncoder.encode((String) key, "UTF-8")).append("=").append(URLEncoder.encode((String) params.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String ret = encodedParams.toString();
		logger.debug("params:" + ret);
		return ret;
	}

	private HttpResponse execute(String url, String method) throws HttpStatusException, IOException {
		if (!url.startsWith("http")) {
			if (TextUtils.isEmpty(baseUrl)) {
				url = "http://" + url;
			} else if (baseUrl.startsWith("http")) {
				url = baseUrl + url;
			} else {
				url = "http://" + baseUrl + url;
			}
		}

		if (method.equals("GET") && params != null) {
			String query = encodeParams(params);
			if (!TextUtils.isEmpty(query)) {
				// A '?' past index 0 means the URL already has a query, so the new one is joined
				// with '&'.
				if (url.indexOf("?") > 0) {
					url += "&" + query;
				} else {
					url += "?" + query;
				}
			}
		}

		HttpURLConnection conn = null;
		int count = 0;
		// count grows only after a failure; with maxAttempts 3, failures at counts 0 and 1 retry,
		// while one at count 2 meets count >= maxAttempts - 1 and is rethrown.
		while (count < maxAttempts) {
			try {
				OkHttpClient client = new OkHttpClient();
				client.setConnectTimeout(10, TimeUnit.SECONDS);
				client.setReadTimeout(15, TimeUnit.SECONDS);
				conn = client.open(new URL(url));

				logger.debug("url:" + url);
				logger.debug("Method:" + method);

				conn.setRequestMethod(method);
				conn.setDoInput(true);
				conn.setRequestProperty("Accept-Encoding", "gzip");

				// Headers are set before any body write, since request properties cannot change
				// once the output stream has opened the connection.
				if (headers != null) {
					for (Object key : headers.keySet()) {
						String name = (String) key;
						String value = (String) headers.get(key);
						conn.setRequestProperty(name, value);
						logger.debug("Head:name=" + name + ";value=" + value);
					}
				}

				if (method.equals("POST")) {
					conn.setDoOutput(true);
					// Upload items win: params then go out as multipart fields rather than as an
					// encoded body.
					if (uploadItems != null) {
						writeMultipart(conn, params, uploadItems);
					} else if (params != null) {
						conn.getOutputStream().write(encodeParams(params).getBytes("UTF-8"));
					}
				}

				logger.debug("connecting time:" + count);
				conn.connect();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (count >= maxAttempts - 1) {
					throw e;
				}
				count++;
			}
		}
		// Reading the status here blocks until the server answers, so a failure at this point
		// falls outside the retry loop.
		HttpResponse response = new HttpResponse(conn);
		int code = response.getStatusCode();
		logger.debug("response code:" + code);

		if (code >= 200 && code < 300) {
			return response;
		} else {
			throw new HttpStatusException(response.getBody(), code);
		}
	}

	/**
	 * Each param becomes a plain field, then each item a file part sourced from its byte array,
	 * else its bitmap compressed to JPEG, else its file streamed in 4 KB chunks, followed by the
	 * closing boundary.
	 */
	private void writeMultipart(HttpURLConnection conn, Map params, List uploadItems) throws IOException {
		// Must match between the Content-Type header and every delimiter; both read this one
		// value.
		String boundary = "-----------------------------114975832116442893661388290519";
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream os = null;
		StringBuffer sb = new StringBuffer();

		if (params != null) {
			for (Object key : params.keySet()) {
				String name = (String) key;
				String value = (String) params.get(key);
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n").append("\r\n");
				sb.append(value).append("\r\n");
			}
		}

		byte[] data = sb.toString().getBytes();
		try {
			os = conn.getOutputStream();
			os.write(data);
			for (Object obj : uploadItems) {
				UploadItem item = (UploadItem) obj;
				// Reset per part so the param fields already written are not sent again.
				sb.setLength(0);
				sb.append("--").append(boundary).append("\r\n");

				byte[] itemData = item.getData();
				Bitmap bitmap = item.getBitmap();
				if (itemData != null) {
					sb.append("Content-Disposition: form-data; name=\"")
							.append(item.getFieldName())
							.append("\"; filename=")
							.append("\"" + "image.jpg" + "\"").append("\r\n");
					sb.append("Content-Type: ").append(item.getContentType())
							.append("\r\n").append("\r\n");
					os.write(sb.toString().getBytes());

					os.write(itemData);
				} else if (bitmap != null) {
					sb.append("Content-Disposition: form-data; name=\"")
							.append(item.getFieldName())
							.append("\"; filename=")
							.append("\"" + "image.jpg" + "\"").append("\r\n");
					sb.append("Content-Type: ").append(item.getContentType())
							.append("\r\n").append("\r\n");
					os.write(sb.toString().getBytes());

					bitmap.compress(Bitmap.CompressFormat.JPEG, item.getQuality(), os);
				} else {
					sb.append("Content-Disposition: form-data; name=\"")
							.append(item.getFieldName())
							.append("\"; filename=")
							.append("\"" + item.getFileName() + "\"").append("\r\n");
					sb.append("Content-Type: ").append(item.getContentType())
							.append("\r\n").append("\r\n");
					os.write(sb.toString().getBytes());

					BufferedInputStream is = new BufferedInputStream(
							new FileInputStream(item.getFile()));
					int len = 0;
					byte[] buffer = new byte[4096];

					try {
						ProgressListener listener = item.getListener();
						int total = is.available();
						int done = 0;
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
							if (listener != null) {
								done += len;
								// available() serves as the total; e.g. 8192 of 16384 bytes gives
								// 8192*100/16384 = 50. The long math keeps done*100 from
								// overflowing int past about 21 MB.
								listener.onProgress((int) (done * 100L / total));
							}
						}
					} finally {
						ToastUtil.closeQuietly(is);
					}
				}
				os.write("\r\n".getBytes());
			}
			os.write(("--").getBytes());
			os.write(boundary.getBytes());
			os.write(("--").getBytes());
			os.write(("\r\n").getBytes());
			os.flush();

		} catch (IOException e) {
			throw e;
		} finally {
			// The output stream is closed whether or not writing succeeded.
			ToastUtil.closeQuietly(os);
		}
	}
}
