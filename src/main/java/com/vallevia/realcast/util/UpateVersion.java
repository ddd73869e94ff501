/*
 * Runs the About screen's update check. updateVersion either stops at the Wi-Fi-only preference or
 * fires a NetworkRequest to the version endpoint, and callbackVersion compares the reply with the
 * installed version and may show a download dialog. Every exit path sends 0x01 exactly once: the
 * early return, a parse error, a shown or skipped dialog and each failure callback.
 */
package com.vallevia.realcast.util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.util.NetworkRequest.RequestCallback;

/**
 * The "check for updates" of the About screen: asks the server for the newest version and, when
 * it is newer than the installed one, offers its download in a dialog. Either way the handler then
 * gets 0x01 (finished).
 */
public class UpateVersion {

	private Context mContext;
	private Handler mHandler;

	public UpateVersion(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Checks for a newer version, then sends 0x01 to the handler. With "Download over Wi-Fi only"
	 * on and no Wi-Fi, it only says so and asks the server nothing.
	 */
	public void updateVersion() {
		// Both conditions must hold: the preference defaults to false when it was never set, and
		// in that case any network type is accepted.
		if (mContext.getSharedPreferences("wifi_state", Context.MODE_PRIVATE).getBoolean("Wifi_isOpen", false)
				&& Utils.getNetWorkType(mContext) != 1) {
			Toast.makeText(mContext, R.string.no_wifi_only_wifi_update, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(0x01);
			return;
		}
		// The request goes out with no parameters, and its outcome arrives only through
		// callbackVersion.
		NetworkRequest request = new NetworkRequest(mContext, ServerUrl.REQUEST_VERSION, new HashMap<String, Object>(), null, callbackVersion);
		request.execute();
	}

	/** 新版本对话框: 版本号, "下载" 打开下载地址 */
	private void showDialog(String version, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.UMUpdateTitle)
				.setMessage(mContext.getString(R.string.UMNewVersion) + version)
				.setPositiveButton(R.string.UMUpdateNow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The url is the server's data.url, opened with ACTION_VIEW so that the
						// system chooses the app that handles it.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton(R.string.UMNotNow, null)
				.show();
	}

	/** Expects data.version and data.url. A failed request shows the request's own toast. */
	private RequestCallback callbackVersion = new RequestCallback() {

		@Override
		public boolean succeed(String result) {
			try {
				JSONObject data = new JSONObject(result).getJSONObject("data");
				String version = data.getString("version");
				// Only a result above 0 from compareVersion(server, installed) shows the dialog;
				// an equal or older server version just ends the check.
				if (Utils.compareVersion(version, Utils.getVersion(mContext)) > 0) {
					showDialog(version, data.getString("url"));
				}
			} catch (JSONException e) {
				// A reply without data, version or url lands here; the dialog is skipped, but 0x01
				// is still sent below.
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(0x01);
			return false;
		}

		@Override
		public boolean failed() {
			// All four non-success callbacks end the same way, so a failure, timeout, missing
			// network or cancel each still releases the waiting handler.
			mHandler.sendEmptyMessage(0x01);
			return false;
		}

		@Override
		public boolean timeout() {
			mHandler.sendEmptyMessage(0x01);
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			mHandler.sendEmptyMessage(0x01);
			return false;
		}

		@Override
		public boolean canceled() {
			mHandler.sendEmptyMessage(0x01);
			return false;
		}
	};
}
