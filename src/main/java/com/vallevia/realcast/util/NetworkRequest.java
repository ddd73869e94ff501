/*
 * Runs one form-encoded POST per NetworkRequest on a background thread and reports the outcome to
 * a RequestCallback through a Handler. The constructor signs the URL with a timestamp and a hash,
 * and execute starts RequestThread. That thread checks connectivity, sends the saved cookie and
 * the parameters, reads the body and stores any new Set-Cookie under the username. It then posts
 * one Message whose what is one of the five status constants, and the Handler turns that code into
 * a callback call.
 */
package com.vallevia.realcast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vallevia.realcast.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 获取网络数据的类
 * 
 */
public class NetworkRequest {

	/**
	 * This is also the default what of a new Message, so a path that sets no code, such as a
	 * non-200 status, is reported as a failure.
	 */
	public static final int REQUEST_FAILED = 0;

	public static final int REQUEST_SUCCEED = 1;

	public static final int CONNECTION_TIMEOUT = 2;

	public static final int NETWORK_NOT_AVALIABLE = 3;

	public static final int REQUEST_CANCELED = 4;

	// 线程是否被取消
	private volatile boolean isCancled = false;
	private RequestCallback mCallback;

	private RequestThread mRequestThread;

	private Context mContext;

	private String mCookie;

	private String mUsername;

	private String mUrl;

	private HashMap<String, Object> mParams;

	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * request, and every callback runs on that thread. A boolean from the callback means the event
	 * was handled, and false lets the default toast show. The value returned by succeed is
	 * ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FAILED:
				if (mCallback != null && !mCallback.failed()) {
					Toast.makeText(mContext, R.string.request_failed,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_SUCCEED:
				if (mCallback != null) {
					mCallback.succeed((String) msg.obj);
				}
				break;
			case CONNECTION_TIMEOUT:
				if (mCallback != null && !mCallback.timeout()) {
					Toast.makeText(mContext, R.string.connection_timeout,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NETWORK_NOT_AVALIABLE:
				if (mCallback != null && !mCallback.networkNotAvaliable()) {
					Toast.makeText(mContext, R.string.network_not_avaliable,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CANCELED:
				if (mCallback != null && !mCallback.canceled()) {
					Toast.makeText(mContext, R.string.task_caceled,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * 在请求地址后附加签名参数 ak 和时间戳 at
	 */
	public NetworkRequest(Context context, String url,
			HashMap<String, Object> params, String username,
			RequestCallback callback) {
		// The millisecond timestamp is both appended as at and concatenated after a fixed prefix
		// before Md5.getMD5String, so ak differs for every millisecond.
		String unixTime = Long.toString(System.currentTimeMillis());
		String ak = "YOUR_API_SECRET"
				+ unixTime;
		String key = "ak=" + Md5.getMD5String(ak);
		if (url.contains("?")) {
			mUrl = url + "&" + key + "&at=" + unixTime;
		} else {
			// Without an existing query string the result starts with "?&", e.g. base becomes
			// base?&ak=<hash>&at=<millis>.
			mUrl = url + "?" + "&" + key + "&at=" + unixTime;
		}
		mParams = params;
		mUsername = username;
		mContext = context;
		mCallback = callback;
	}

	/**
	 * 发起请求
	 */
	public void execute() {

		// A thread is created only when none exists or the last one has finished. While one is
		// alive the call does nothing, so two requests never run at once.
		if (mRequestThread == null || mRequestThread.getState() == Thread.State.TERMINATED) {
			mRequestThread = new RequestThread();
		}
		if (!mRequestThread.isAlive()) {
			mRequestThread.start();
		}
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// The flag is only polled between body reads and is never reset, so later execute calls on
		// this instance also end as cancelled once reading starts.
		isCancled = true;
	}

	private class RequestThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable() && ni.isConnected()) {
				// 当前网络可用
				InputStream is = null;
				OutputStream os = null;
				ByteArrayOutputStream baos = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mUrl)
							.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					SharedPreferences preferences = mContext
							.getSharedPreferences("cookie",
									Context.MODE_PRIVATE);
					// The cookie is re-read on each run from the "cookie" preferences under the
					// constructor's username, which is where saveCookie writes it.
					mCookie = preferences.getString(mUsername, null);
					String Language = mContext.getResources()
							.getConfiguration().locale.getLanguage();

					if (Language.endsWith("zh")) {
						conn.setRequestProperty("Accept-Language", "zh-CN");
					} else if (Language.endsWith("en")) {
						conn.setRequestProperty("Accept-Language", "en-US");

					}

					conn.setRequestProperty("Cookie", mCookie);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);

					StringBuilder sb;
					// Builds key=value pairs joined by "&", URL-encoding only String values as
					// UTF-8. For example, q="a b" and page=2 give "q=a+b&page=2", in HashMap
					// order. With no parameters, nothing is written to the body.
					if (mParams != null && mParams.size() > 0) {
						sb = new StringBuilder();
						for (String key : mParams.keySet()) {
							sb.append(key);
							sb.append("=");
							Object value = mParams.get(key);
							if (value instanceof String) {
								sb.append(URLEncoder.encode((String) value,
										"UTF-8"));
							} else {
								sb.append(value);
							}
							sb.append("&");
						}
						sb.deleteCharAt(sb.length() - 1);
						os = conn.getOutputStream();
						os.write(sb.toString().getBytes());
					}

					is = conn.getInputStream();
					// getInputStream runs before this check and throws IOException for codes of
					// 400 and up, which ends in REQUEST_FAILED; other non-200 codes leave what at
					// its default.
					if (conn.getResponseCode() == 200) {
						baos = new ByteArrayOutputStream();
						byte buf[] = new byte[1024];
						int len;
						while ((len = is.read(buf)) != -1) {
							// Cancellation is checked after each 1024-byte read and the partial
							// body is dropped, yet saveCookie below still runs.
							if (isCancled) {
								msg.what = REQUEST_CANCELED;
								break;
							}
							baos.write(buf, 0, len);
						}
						if (!isCancled) {
							String body = new String(baos.toByteArray());
							// An empty body counts as failure, and the success payload is decoded
							// again explicitly as UTF-8.
							if (TextUtils.isEmpty(body)) {
								msg.what = REQUEST_FAILED;
							} else {
								msg.what = REQUEST_SUCCEED;
								msg.obj = new String(baos.toByteArray(), "UTF-8");
							}
						}
						saveCookie(conn, mUsername, mContext);

					} else {
						Log.d("abc", "re3" + conn.getResponseCode());
					}
				} catch (MalformedURLException e) {
					msg.what = REQUEST_FAILED;
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					msg.what = CONNECTION_TIMEOUT;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = REQUEST_FAILED;
				} finally {
					// Sending from finally delivers one message for every caught outcome, and it
					// happens before the streams are closed.
					mHandler.sendMessage(msg);
					try {
						if (baos != null) {
							baos.close();
						}
						if (is != null) {
							is.close();
						}
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
					}
				}
			} else {
				msg.what = NETWORK_NOT_AVALIABLE;
				mHandler.sendMessage(msg);
			}
			return;
		}
	}

	public interface RequestCallback {

		public boolean failed();

		public boolean succeed(String data);

		public boolean timeout();

		public boolean networkNotAvaliable();

		public boolean canceled();

	}

	private static void saveCookie(HttpURLConnection http,
			String usrname, Context context) throws UnsupportedEncodingException { // 取得响应序列
		Map<String, String> header = getHttpResponseHeader(http);
		for (Map.Entry<String, String> entry : header.entrySet()) {
			// "Set-Cookie"
			if ("Set-Cookie".equals(entry.getKey())) {
				String Cookie = entry.getValue();
				SharedPreferences preferences = context.getSharedPreferences(
						"cookie", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(usrname, Cookie);
				editor.commit();
			}
		}
	}

	private static Map<String, String> getHttpResponseHeader(
			HttpURLConnection http) throws UnsupportedEncodingException {// 取得响应序列
		Map<String, String> header = new LinkedHashMap<String, String>();
		for (int i = 0;; i++) {
			String value = http.getHeaderField(i);
			if (value == null)
				break;
			header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}

}
