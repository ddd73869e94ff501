/*
 * Performs blocking HTTP GETs with HttpURLConnection and returns the response body as a string, or
 * null when the request fails. The plain variant only fetches. The context variant also sends the
 * stored login cookie and a per-channel If-Modified-Since value taken from the "down" preferences.
 * After a 200 reply it records the server's Last-Modified for that channel, and after any status
 * other than 200 or 304 it clears it.
 */
package com.vallevia.realcast.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vallevia.realcast.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetUtil {

	@SuppressLint("SdCardPath")
	public static String loginOfGet(String mUrl) {
		HttpURLConnection conn = null;
		String msg = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Waits up to 10 s to connect and 5 s between reads; a timeout throws, is caught
			// below, and leaves msg null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			conn.connect();
			int code = conn.getResponseCode();
			if (code == 200) {
				Log.d("abc", "200");
				InputStream is = conn.getInputStream();
				msg = getStringFromInputStream(is);
			} else if (code == 304) {
				Log.d("abc", "304");
				InputStream is = conn.getInputStream();
				msg = getStringFromInputStream(is);
			} else {
				Log.d("abc", code + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return msg;
	}

	/**
	 * 把字节输入流转成字符串
	 */
	private static String getStringFromInputStream(InputStream is)
			throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, closes it, and decodes the
		// bytes with the platform default charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len = -1;
		while ((len = is.read(buff)) != -1) {
			baos.write(buff, 0, len);
		}
		is.close();
		String html = baos.toString();
		baos.close();
		return html;
	}

	private static void saveLastModified(HttpURLConnection http,
			String channel, Context context) throws UnsupportedEncodingException { // 取得响应序列
		Map<String, String> header = getHttpResponseHeader(http);
		// The header name is matched exactly, so only a key spelled "Last-Modified" is kept. It is
		// saved in the "down" preferences under the channel name, where the context variant of
		// loginOfGet reads it back for If-Modified-Since.
		for (Map.Entry<String, String> entry : header.entrySet()) {
			// "Last-Modified"
			if ("Last-Modified".equals(entry.getKey())) {
				String Modified = entry.getValue();
				SharedPreferences preferences = context.getSharedPreferences(
						"down", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(channel, Modified);
				editor.commit();
				Log.d("abc", "save" + Modified);
			}
		}

	}

	private static Map<String, String> getHttpResponseHeader(
			HttpURLConnection http) throws UnsupportedEncodingException {// 取得响应序列
		Map<String, String> header = new LinkedHashMap<String, String>();
		// Index 0 is the status line, whose key is null, and the loop ends at the first index with
		// no value. Keys go into a map, so a repeated header name keeps only its last value.
		for (int i = 0;; i++) {
			String value = http.getHeaderField(i);
			if (value == null)
				break;
			header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}

	/**
	 * get的请求体 需要带cookie 且 支持下载周期
	 */
	@SuppressLint("SdCardPath")
	public static String loginOfGet(Context mContext, String mUrl,
			String mChannel) {
		SharedPreferences preferencesUser = mContext.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		String mLoginCookie = preferencesUser.getString("logincookie", "");
		SharedPreferences preferencescookie = mContext.getSharedPreferences(
				"cookie", Context.MODE_PRIVATE);
		// The "logincookie" entry is only a lookup key: the cookie string itself comes from the
		// "cookie" preferences under that key, and it is null when nothing was saved there.
		String mCookie = preferencescookie.getString(mLoginCookie, null);

		HttpURLConnection conn = null;
		String msg = null;
		try {
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Cookie", mCookie);

			SharedPreferences preferences = mContext.getSharedPreferences(
					"down", Context.MODE_PRIVATE);
			String LastModified = preferences.getString(mChannel, null);

			// The saved value is null for a channel that has never had a 200 recorded, and whether
			// the header is sent is decided by Utils.iStr.
			if (Utils.iStr(LastModified)) {
				conn.setRequestProperty("If-Modified-Since", LastModified);
				Log.d("abc", "put" + LastModified);
			}
			conn.connect();
			int code = conn.getResponseCode();

			if (code == 200) {
				Log.d("abc", "200");
				// mkdir creates a single level, so the "channel/" parent under UIUtils.SavePath
				// must already exist for this folder to be made.
				File dirDown = new File(UIUtils.SavePath + "channel/", mChannel);
				if (!dirDown.exists()) {
					dirDown.mkdir();
				}
				InputStream is = conn.getInputStream();
				msg = getStringFromInputStream(is);
				saveLastModified(conn, mChannel, mContext);
			} else if (code == 304) {
				Log.d("abc", "304");
				InputStream is = conn.getInputStream();
				msg = getStringFromInputStream(is);
			} else {
				SharedPreferences preferences2 = mContext
						.getSharedPreferences("down", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences2.edit();
				// Storing null removes the key, so after an error status the next request for this
				// channel goes out without If-Modified-Since and can receive a fresh 200.
				edit.putString(mChannel, null);
				edit.commit();
				Log.d("abc", code + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return msg;
	}

}
