/*
 * Wraps a connected HttpURLConnection: the constructor reads the status code and picks the input
 * stream for 2xx or the error stream otherwise, unwrapping gzip when Content-Encoding names it;
 * getBody() then drains that stream once into a cached string, which getJson() parses.
 */
package com.valbelix.lib.http;

import com.valbelix.lib.util.Logger;
import com.valbelix.lib.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

	private HttpURLConnection connection;
	private int statusCode;
	private String cachedBody = null;
	private InputStream is = null;

	public HttpResponse(HttpURLConnection connection) throws IOException {
		this.connection = connection;
		statusCode = connection.getResponseCode();

		// Same 2xx range as HttpClient; a null error stream leads getBody() to return null.
		if (statusCode >= 200 && statusCode < 300) {
			is = connection.getInputStream();
		} else {
			is = connection.getErrorStream();
		}
		String encoding = null;
		if ((encoding = connection.getContentEncoding()) != null
				&& encoding.toLowerCase().indexOf("gzip") > -1) {
			Logger.logDebug("Response", "gzip");
			is = new GZIPInputStream(is);
		} else {
			Logger.logDebug("Response", "not gzip");
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public InputStream getStream() {
		return is;
	}

	/**
	 * The stream is consumed and closed on the first call, so later calls rely on cachedBody; a
	 * null body is not cached.
	 */
	public String getBody() throws IOException {
		if (cachedBody == null) {
			InputStream is = null;
			try {
				is = getStream();
				if (is == null) {
					return null;
				}
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line = null;
				StringBuffer sb = new StringBuffer();
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings; each line is rejoined with '\n' and trim()
					// removes the last one along with outer whitespace.
					sb.append(line).append("\n");
				}
				cachedBody = sb.toString().trim();
				Logger.logDebug("Response", cachedBody);
			} finally {
				ToastUtil.closeQuietly(is);
			}
		}
		return cachedBody;
	}
	
	public JSONObject getJson() throws IOException, JSONException{
		return new JSONObject(this.getBody());
	}
}
