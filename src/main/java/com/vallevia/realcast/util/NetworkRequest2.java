/*
 * Downloads a file for a channel by POSTing form parameters and saving the response body to
 * FilePath, then reports the outcome to RequestCallback2 and the owning activity through a
 * Handler. The AsyncTask only starts a separate RequestThread. That thread does the whole request,
 * picks a message code and posts it to mHandler, while progress goes through publishProgress to
 * mLoadtext. A per-channel Last-Modified value kept in the "down" preferences is sent as
 * If-Modified-Since, so an unchanged channel can answer 304 and skip the download. mType selects
 * which activity class mContext is cast to.
 */
package com.vallevia.realcast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.realcast.ARDownActivity2;
import com.vallevia.realcast.ARDownActivity3;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkRequest2 extends AsyncTask<Void, Integer, Long> {

	private Context mContext;
	private String mUrl;
	private String mChannel;
	private HashMap<String, Object> mParams;
	private RequestCallback2 mCallback;
	private RequestThread mRequestThread;
	/**
	 * Codes placed in Message.what and switched on by mHandler; HTTP 404 is also used as a code
	 * alongside these five.
	 */
	public  static final int REQUEST_FAILED = 0;
	public  static final int REQUEST_SUCCEED = 1;
	public  static final int CONNECTION_TIMEOUT = 2;
	public  static final int NETWORK_NOT_AVALIABLE = 3;
	public  static final int REQUEST_CANCELED = 4;
	private  File mFile;
	private String FilePath;
	/**
	 * Set by cancel() on the caller's thread and read by RequestThread, hence volatile.
	 */
	private volatile boolean isCancled = false;
	private TextView mLoadtext;
	private String mType;
	/**
	 * Each method returns whether it handled the event; when it returns false, mHandler falls back
	 * to its own toast or to deleting the downloaded file.
	 */
	public interface RequestCallback2 {
		boolean succeed(String jsonResponse);
		boolean failed();
		boolean timeout();
		boolean networkNotAvaliable();
		boolean canceled();
	}
	/**
	 * mContext must be an ARDownActivity2 for type "tyar" and an ARDownActivity3 for "cvsar",
	 * since run() and mHandler cast it accordingly; mHandler binds to the Looper of the thread
	 * running this constructor.
	 */
	public NetworkRequest2(Context context, String url, String FilePath, HashMap<String, Object> params,
			RequestCallback2 callback,
			TextView loadtext,
			String channel,String type) {
		this.mUrl = url;
		this.mParams = params;
		this.FilePath = FilePath;
		this.mContext = context;
		this.mCallback = callback;
		this.mChannel = channel;
		this.mLoadtext = loadtext;
		this.mType = type;
		
	}

	/**
	 * The thread is created once and started only if not alive; a finished thread can't be started
	 * again, so one instance performs one download.
	 */
	public void downexecute(){
		if (this.mRequestThread == null) {
			this.mRequestThread = new RequestThread();
		}
		if (!this.mRequestThread.isAlive()) {
			this.mRequestThread.start();
		}
	}
	
	/**
	 * The flag is read once in run(), after the response arrives and before the body is copied.
	 */
	public void cancel(){
		isCancled = true;
	}
	@Override
	protected Long doInBackground(Void... params) {

		// Returns as soon as the thread is started, so onPostExecute runs before the download
		// finishes and gets no result.
		downexecute();

		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		if (isCancelled())return;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Example: values[0] of 40 shows the loading string followed by "40%".
		mLoadtext.setText(mContext.getResources().getString(R.string.loading)+values[0]+"%");
	}
	
	private class RequestThread extends Thread {
		@SuppressWarnings("resource")
		@Override
		public void run() {
			Message msg = new Message();
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active, connected network nothing is requested and NETWORK_NOT_AVALIABLE is
			// posted.
			if (ni != null && ni.isAvailable() && ni.isConnected()) {
				// 获取连接
				InputStream in = null;
				OutputStream out = null;
				BufferedInputStream bfin = null;
				ByteArrayOutputStream baos =null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							mUrl).openConnection();
					// 设置超时限制
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					SharedPreferences preferences =
							mContext.getSharedPreferences("down", Context.MODE_PRIVATE);
					 String LastModified = preferences.getString(mChannel, null);
					// The conditional header is added only when Utils.iStr accepts the stored
					// value.
					if(Utils.iStr(LastModified)){
						conn.setRequestProperty("If-Modified-Since",LastModified);
					}
					conn.connect();
					
					
					// Builds key=value pairs joined by "&" in the map's iteration order; only
					// String values are URL-encoded, while keys and other values use their raw
					// text. Example: {a:"x y", n:3} gives "a=x+y&n=3" or "n=3&a=x+y".
					if (mParams != null && mParams.size() > 0) {
						StringBuilder sb = new StringBuilder();
						Object value = null;
						for (String key : mParams.keySet()) {
							sb.append(key);
							sb.append("=");
							value = mParams.get(key);
							if (value instanceof String) {
								sb.append(URLEncoder.encode(
										(String) value, "UTF-8"));
							} else {
								sb.append(value);
							}
							sb.append("&");
						}
						// Drops the "&" left after the last pair.
						sb.deleteCharAt(sb.length() - 1);
						out = conn.getOutputStream();
						out.write(sb.toString().getBytes());
					}
					
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						Log.d("DownLoaderTask","200");
						mFile = new File(FilePath);
						// -1 when the server sends no Content-Length.
						int length = conn.getContentLength();
						Log.d("DownLoaderTask","Length"+ conn.getContentLength());
						in =conn.getInputStream();
						//转换到有缓冲的流
						bfin = new BufferedInputStream(conn.getInputStream());
						baos = new ByteArrayOutputStream();
						out = new FileOutputStream(mFile);
						int len =0;//已读到的位置
						byte[] buffer = new byte[1024];
						int count = 0;
						// This is the only cancellation check; once past it, the copy runs to the
						// end.
						if (isCancled) {
							msg.what = REQUEST_CANCELED;
						}
						if(!isCancled){
							Log.d("abc", "length+++++++"+length);
							//长度小于100时为服务器返回的提示字符串
							if(length < 100){
								baos = new ByteArrayOutputStream();
								while((count = in.read(buffer)) != -1) {
									baos.write(buffer, 0, count);
								}
								msg.obj = new String(baos.toByteArray(), "UTF-8");
								if(mType.equals("tyar")){
									// mHandler's success case shows the message through doDialog
									msg.what = REQUEST_SUCCEED;
								}else if(mType.equals("cvsar")){
									((ARDownActivity3)mContext).doJson((String)msg.obj);
								}
							}else{ 
								Log.d("abc", "111111111111" );
							while ((count = bfin.read(buffer)) != -1) {
								len += count;
								out.write(buffer, 0, count);
								// Progress is scaled to at most 80%: with length 2000, after 1000
								// bytes it is (1000/2000*100)*0.8 = 40.
								publishProgress((int) ((len / (float) length * 100f)*0.8));
								// When the byte count reaches the announced length, Last-Modified
								// is stored and extraction starts on this worker thread, before
								// the message is posted; if the stream ends early, neither
								// happens.
								if (len == length) {
									saveLastModified(conn,mChannel,mContext);
									if(mType.equals("tyar")){
										((ARDownActivity2)mContext).doZipExtractorWork();
									}else if(mType.equals("cvsar")){
										((ARDownActivity3)mContext).doZipExtractorWork();
									}
								}
							}
							msg.what = REQUEST_SUCCEED;
							//判断文件是否下载完
							try {
							// Compares the saved file's size with Content-Length; any mismatch
							// turns the result into REQUEST_FAILED, whose handler may delete the
							// file.
							long filesize = getFileSizes(new File(FilePath));
							Log.d("DownLoaderTask", "filesize" + filesize);
							if(filesize != length){//文件没有下载完成,失败
								msg.what = REQUEST_FAILED;
							}
							} catch(Exception e1) {
								e1.printStackTrace();
					        }
							}
						}
					}else if(conn.getResponseCode()== HttpURLConnection.HTTP_NOT_MODIFIED){
						if(mType.equals("tyar")){
						Log.d("DownLoaderTask","304");
						// Every match of this pattern is removed from FilePath and a fixed XML
						// file name is appended, giving the path checked below.
						Pattern p = Pattern.compile(".zip");//你要删除的
                        Matcher m = p.matcher(FilePath);
                        String tyshowPath = m.replaceAll("")+"/"+"tianyanShow.xml";
						File file = new File(tyshowPath);
                        // If that file exists the activity goes on with what it already has;
                        // otherwise the channel's stored Last-Modified is removed (putString with
                        // null removes the key), so the next request downloads in full.
                        if(file.exists()){
                        	((ARDownActivity2)mContext).doTask();
                        } else {
                        	preferences =
                        			mContext.getSharedPreferences("down", Context.MODE_PRIVATE);
                        	SharedPreferences.Editor editor = preferences.edit();
                        	editor.putString(mChannel, null);
                        	editor.commit();
                         }
						msg.what = REQUEST_SUCCEED;
						}else if(mType.equals("cvsar")){
							// msg.what stays 0, which is REQUEST_FAILED, on this branch, as it
							// does on the short-body "cvsar" path.
							Log.d("DownLoaderTask","cvsar304");
						}
					}else if(conn.getResponseCode()==
							HttpURLConnection.HTTP_NOT_FOUND){
						Log.d("DownLoaderTask","404");
						// The HTTP code itself, outside the 0–4 constants, handled by its own case in
						// mHandler.
						msg.what=HttpURLConnection.HTTP_NOT_FOUND;
					} else {
						msg.what=REQUEST_FAILED;
						Log.d("DownLoaderTask",""+conn.getResponseCode());
					}
					
					
				} catch (MalformedURLException e) {
					msg.what = REQUEST_FAILED;
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					msg.what = CONNECTION_TIMEOUT;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = REQUEST_FAILED;
					e.printStackTrace();
				} finally {
					// The message is posted before the streams are closed; Message.what defaults
					// to 0, REQUEST_FAILED, wherever no branch set it.
					mHandler.sendMessage(msg);
					try {
						if (baos != null) {
							baos.close();
						}
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						/* empty */
					}
				}
			}else {
				msg.what=NETWORK_NOT_AVALIABLE;
				mHandler.sendMessage(msg);
			}

		}
	}
	
	/**
	 * Bound at field initialization to the constructing thread's Looper, so handleMessage and its
	 * toasts and dialogs run there and not on RequestThread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case REQUEST_FAILED:
				// The file at FilePath is deleted only when failed() returns false.
				if (mCallback != null && !mCallback.failed()) {
					File file = new File(FilePath);
					file.delete();
				}
				break;
			case REQUEST_SUCCEED:
				// msg.obj is set only on the short-body path; on other paths message is null.
				String message = (String)msg.obj;
				if (mCallback != null) {
					// Only these five server strings produce a dialog and a toast, each casting
					// mContext to ARDownActivity2; other text or a null message does nothing.
					if (Utils.iStr(message)) {
						if(message.equals("channel_not_exists")){
							((ARDownActivity2)mContext).doDialog(mContext.getResources().getString(R.string.channel_not_exist));
							Toast.makeText(mContext, R.string.channel_not_exist,
									Toast.LENGTH_SHORT).show();
						}else if(message.equals("channel_not_active")){
							((ARDownActivity2)mContext).doDialog(mContext.getResources().getString(R.string.channel_not_open));
							Toast.makeText(mContext, R.string.channel_not_open,
									Toast.LENGTH_SHORT).show();
						}else if(message.equals("create_zip_package_failure")){
							((ARDownActivity2)mContext).doDialog(mContext.getResources().getString(R.string.create_zip_fail));
							Toast.makeText(mContext, R.string.create_zip_fail,
									Toast.LENGTH_SHORT).show();
						}else if(message.equals("ar_is_null")) {
							((ARDownActivity2)mContext).doDialog(mContext.getResources().getString(R.string.channel_null_please_add_ar));
							Toast.makeText(mContext, R.string.channel_null_please_add_ar,
									Toast.LENGTH_SHORT).show();
						}else if(message.equals("xml_cannot_empty")){
							((ARDownActivity2)mContext).doDialog(mContext.getResources().getString(R.string.xml_file_not_null));
							Toast.makeText(mContext, R.string.xml_file_not_null,
									Toast.LENGTH_SHORT).show();
						}
				    }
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
			case HttpURLConnection.HTTP_NOT_FOUND:
				// Same as REQUEST_FAILED plus a toast, both only when failed() returns false.
				if(mCallback != null && !mCallback.failed()){
					File file = new File(FilePath);
					file.delete();
					Toast.makeText(mContext, R.string.channel_null_please_add_ar,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	});
	
	
	/**
	 * Stores the Last-Modified response header under the channel key in "down"; the key match is
	 * case-sensitive, so a header sent in other casing isn't stored.
	 */
	private static void saveLastModified(HttpURLConnection http,String channel,Context context) throws UnsupportedEncodingException{
		Map<String, String> header = getHttpResponseHeader(http);
			for(Map.Entry<String, String> entry : header.entrySet())
			{
		           if("Last-Modified".equals(entry.getKey())){
		            String Modified = entry.getValue();
		            SharedPreferences preferences =
		            		context.getSharedPreferences("down", Context.MODE_PRIVATE);
		           	SharedPreferences.Editor editor = preferences.edit();
		           	editor.putString(channel, Modified);
		           	editor.commit();
		           }
		    }
		}
	
	/**
	 * Walks header fields by index until getHeaderField returns null; LinkedHashMap keeps the
	 * server's order, and a repeated name keeps only its last value.
	 */
	private static Map<String, String> getHttpResponseHeader(HttpURLConnection http) throws UnsupportedEncodingException{
		Map<String, String> header = new LinkedHashMap<String, String>();
		for(int i = 0; ; i++)
		{
		            String value = http.getHeaderField(i);
		            if(value == null)
		                     break;
		            header.put(http.getHeaderFieldKey(i), value);
		}
		return header;
	}
	
	/**
	 * The size comes from available() on a new stream over the file, or is 0 when the file doesn't
	 * exist.
	 */
	public long getFileSizes(File f) throws Exception{
		long size = 0;
		if (f.exists()){
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
		}else{
			size = 0;
		}
		return size;
	}
	
}
