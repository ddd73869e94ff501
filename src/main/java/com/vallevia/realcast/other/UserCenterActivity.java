/*
 * Shows and edits the signed-in user's profile: avatar, nickname, member level, bound email and
 * phone, plus links to third-party login, password change and account removal. Profile values come
 * from the "user_info" preferences and are reread in every onResume, so changes made on the bind,
 * unbind and rename screens appear when the user returns. A new avatar starts in the chooser
 * dialog, goes through the gallery or camera, then the system crop screen, then getImageToView,
 * which saves a JPEG and posts it with uploadPic. A successful response stores the new "headurl"
 * back in preferences. Account removal clears preferences, notifies the server and empties several
 * local tables before closing.
 */
package com.vallevia.realcast.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.R;
import com.vallevia.realcast.Utils;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.MyInfoDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.util.NetworkRequest;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;
import com.vallevia.realcast.view.UploadFailDialog;
import com.vallevia.realcast.view.UploadSuccessDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes 0 and 1 double as the item indices in the chooser dialog built from items,
	 * where the first entry is the local image and the second the camera, so reordering items or
	 * changing these values breaks that match.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Name of the camera's output file under DCIM; the capture intent and onActivityResult each
	 * build the same path from it, so the two must stay in step.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private RelativeLayout mPhotoRl, mNameRl, mPeopleGradeRl, mEmailRl,
			mLoginRl, mDestroyPhoneRl, mChangePwdRl, mPhoneRl;
	private ImageView mPhoto, mFanhui,mName_iv;
	private TextView mTitle, mName, mPeopleGrade, mEmail, mPhone;
	private RecordBeanChangeDao mChangeDao;
	private UploadSuccessDialog mDialogSuccess;
	private UploadFailDialog mDialogFail;
	private Button mDialogOk, mDialogFailConfig, mDialogFailConcel;
	private DisplayImageOptions options;
	private SharedPreferences preferencesUser, preferencesCookie;
	/**
	 * Null until onResume reads "headurl"; a null or empty URL makes ImageLoader show default_head
	 * through the options set in configImageLoader.
	 */
	private String mHeadUrl = null;
	/**
	 * mLoginCookie is read from "logincookie" in user_info and then used as the key into the
	 * "cookie" preferences to get cookies; the first goes to NetworkRequest for account removal,
	 * the second is sent as the Cookie header of the avatar upload, and both are read only once,
	 * in initData.
	 */
	private String mUsername, mNickname,mLoginCookie,cookies;
	private String Member, Email, mTelNum;
	private String[] items;
	/**
	 * Holds the cropped avatar so the upload success handler can set it on mPhoto again when the
	 * response arrives.
	 */
	private Drawable drawable;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause, which
	 * must pair up.
	 */
	private final String mPageName = "UserCenterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// Removed again in onDestroy, where an empty list is treated as the app exiting.
		UIUtils.getActivityDatas().add(this);// 将当前的activity添加的集合中

		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// initView must run before initListener, which attaches listeners to the views it looks
		// up; initData loads the cookies and the dialog items that later clicks use.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFanhui = (ImageView) getWindow().findViewById(R.id.login_fanhui);
		mTitle = (TextView) findViewById(R.id.login_title_title2);
		mTitle.setText(getResources().getString(R.string.user_center));

		mPhotoRl = (RelativeLayout) findViewById(R.id.user_center_photo);
		mNameRl = (RelativeLayout) findViewById(R.id.user_center_name);
		mPeopleGradeRl = (RelativeLayout) findViewById(R.id.user_center_people_grade);
		mEmailRl = (RelativeLayout) findViewById(R.id.user_center_email);
		mPhoneRl = (RelativeLayout) findViewById(R.id.user_center_phone);
		mLoginRl = (RelativeLayout) findViewById(R.id.user_center_login);
		mChangePwdRl = (RelativeLayout) findViewById(R.id.user_center_change_pwd);
		mDestroyPhoneRl = (RelativeLayout) findViewById(R.id.user_center_destroynumber);

		mPhoto = (ImageView) findViewById(R.id.user_center_photo_iv);
		mName_iv = (ImageView) findViewById(R.id.user_center_name_iv);
		mPeopleGrade = (TextView) findViewById(R.id.user_center_grade_tv);
		mEmail = (TextView) findViewById(R.id.user_center_email_tv);
		mPhone = (TextView) findViewById(R.id.user_center_phone_tv);
		mName = (TextView) findViewById(R.id.user_center_name_tv);
	}

	private void initData() {
		mChangeDao = new RecordBeanChangeDao(UserCenterActivity.this);
		preferencesUser = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mLoginCookie = preferencesUser.getString("logincookie", "");
		
		preferencesCookie = getSharedPreferences("cookie", Context.MODE_PRIVATE);
		cookies = preferencesCookie.getString(mLoginCookie, "");
		
		// Order matters: index 0 is the gallery choice and index 1 the camera choice, matching the
		// request codes that showDialog switches on.
		items = new String[] {
				getResources().getString(R.string.choose_local_image),
				getResources().getString(R.string.take_photo) };
		configImageLoader();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);

		// Reread on every resume rather than once in onCreate, so values changed by the screens
		// opened from here show when the user comes back; missing keys give empty strings, and a
		// missing "headurl" gives null.
		mUsername = preferencesUser.getString("username", "");
		mNickname = preferencesUser.getString("nickname", "");
		Member = preferencesUser.getString("member", "");
		Email = preferencesUser.getString("email", "");
		mTelNum = preferencesUser.getString("tel", "");
		mHeadUrl = preferencesUser.getString("headurl", null);

		// 设置头像、昵称、等级、邮箱、手机
		ImageLoader.getInstance().displayImage(mHeadUrl, mPhoto, options);
		mName.setText(mNickname);
		mPeopleGrade.setText(Member);
		// These results also drive onClick: the same Utils.iStr test that shows the value here
		// sends a tap to the unbind screen, and otherwise to the bind screen.
		if (Utils.iStr(Email)) {
			mEmail.setText(Email);
		} else {
			mEmail.setText(R.string.not_bound);
		}
		if (Utils.iStr(mTelNum)) {
			mPhone.setText(mTelNum);
		} else {
			mPhone.setText(R.string.not_bound);
		}
		// The name arrow is hidden exactly when onClick would not open the rename screen for this
		// username, though onClick rereads the value with a null default rather than an empty one.
		if(Utils.iStr(mUsername)){
			mName_iv.setVisibility(View.INVISIBLE);
		}else{
			mName_iv.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		mFanhui.setOnClickListener(this);
		mPhotoRl.setOnClickListener(this);
		mNameRl.setOnClickListener(this);
		mPeopleGradeRl.setOnClickListener(this);
		// The level row gets the shared listener but is disabled, and onClick has no case for its
		// id, so tapping it does nothing.
		mPeopleGradeRl.setEnabled(false);
		
		mEmailRl.setOnClickListener(this);
		mPhoneRl.setOnClickListener(this);
		mLoginRl.setOnClickListener(this);
		mChangePwdRl.setOnClickListener(this);
		mDestroyPhoneRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 头像
		case R.id.user_center_photo:
			MobclickAgent.onEvent(this, "change_user_headpic");
			showDialog();
			break;
		// 昵称
		case R.id.user_center_name:
			// Read fresh from preferences rather than from mUsername, so the check uses the value
			// stored at the moment of the tap.
			String userName = preferencesUser.getString("username", null);
			if (!Utils.iStr(userName)) {
				Intent intentUserName = new Intent(UserCenterActivity.this,
				 ChangeUserNameActivity.class);
				 startActivity(intentUserName);
			}
			break;
		// 邮箱
		case R.id.user_center_email:
			MobclickAgent.onEvent(this, "click_usercenter_email");
			// Branches on the value loaded in the last onResume; unBindEmail passes that address
			// on as the "bindEmail" extra.
			if (Utils.iStr(Email)) {
				unBindEmail();
			} else {
				bindEmail();
			}
			break;
		// 手机号
		case R.id.user_center_phone:
			MobclickAgent.onEvent(this, "click_usercenter_phone");
			if (Utils.iStr(mTelNum)) {
				unBindPhone();
			} else {
				bindPhone();
			}
			break;
		// 第三方登录
		case R.id.user_center_login:
			MobclickAgent.onEvent(this, "click_usercenter_thirdlogin");
			Intent intentBind = new Intent(UserCenterActivity.this,
					BindThirdActivity.class);
			startActivity(intentBind);
			break;
		// 修改密码登录
		case R.id.user_center_change_pwd:
			MobclickAgent.onEvent(this, "click_usercenter_changepwd");
			Intent intentChange = new Intent(UserCenterActivity.this,
					ChangePwdActivity.class);
			startActivity(intentChange);
			break;
		// 注销账号
		case R.id.user_center_destroynumber:
			MobclickAgent.onEvent(this, "click_usercenter_destroy_acount");
			// 清除userInfo中的所有键值对
			preferencesUser.edit().clear().commit();
			// The request is sent after preferences are cleared but still carries the login
			// cookie, because mLoginCookie was copied into the field back in initData.
			RequsetCancelUser();// 通知服务器注销当前账号
			Toast.makeText(UserCenterActivity.this, R.string.cance_success,
					Toast.LENGTH_SHORT).show();
			// 清除数据库中我的频道数据
			HadChannelDao mHadDao = new HadChannelDao(UserCenterActivity.this);
			mHadDao.deleteAllData();
			SaveChannelDao mSaveDao = new SaveChannelDao(
					UserCenterActivity.this);
			// Saved channels are read before deleteAllData so each can first be copied into the
			// change table through insertChange, which skips beans already there.
			List<RecommdBean> queryAll = mSaveDao.queryAll();
			for (RecommdBean bean : queryAll) {
				insertChange(bean);
			}
			mSaveDao.deleteAllData();
			// 清除数据库中我的信息数据
			MyInfoDao mInfoDao = new MyInfoDao(UserCenterActivity.this);
			mInfoDao.deleteAllData();
			// The callback for the removal request only logs its result, so nothing here depends
			// on the server's answer.
			finish();
			break;
		// 返回
		case R.id.login_fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	// 跳转到解绑手机界面并且传递数据
	private void unBindPhone() {
		Intent intentBindPhone = new Intent(UserCenterActivity.this,
				UnBindPhoneActivity.class);
		intentBindPhone.putExtra("bindPhone", mTelNum);
		startActivity(intentBindPhone);
	}

	// 跳转到解绑邮箱界面并且传递参数
	private void unBindEmail() {
		Intent intentBindEmail = new Intent(UserCenterActivity.this,
				UnBindEmailActivity.class);
		intentBindEmail.putExtra("bindEmail", Email);
		startActivity(intentBindEmail);
	}

	// 绑定手机
	private void bindPhone() {
		Intent intentBindPhone = new Intent(UserCenterActivity.this,
				BindPhoneActivity.class);
		startActivity(intentBindPhone);
	}

	// 显示选择头像的对话框
	private void showDialog() {
		// Each list tap starts the matching picker with startActivityForResult; results come back
		// through onActivityResult, which passes both kinds of picture on to the crop step.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.set_head_photo))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case IMAGE_REQUEST_CODE:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case CAMERA_REQUEST_CODE:
							// The camera is told through EXTRA_OUTPUT to write the full image to
							// DCIM/faceImage.jpg, so the result intent is not read for this case,
							// and each capture overwrites the same file.
							File dir = new File(Environment
									.getExternalStorageDirectory() + "/DCIM");
							if (!dir.exists()) {
								dir.mkdirs();
							}
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File f = new File(dir, IMAGE_FILE_NAME);
							Uri u = Uri.fromFile(f);
							intentFromCapture.putExtra("orientation", 0);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
									u);
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything other than RESULT_CANCELED is handled; a gallery result carries the picked
		// image's URI in data.getData().
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// Rebuilds the path the capture intent wrote to, then registers the file in the
				// media store to get a content URI for the crop screen.
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/DCIM/" + IMAGE_FILE_NAME);
				String u;
				try {
					// 先把拍摄的原图文件转成Uri,裁剪图片时需要用到; null when the media store
					// refuses the picture
					u = MediaStore.Images.Media.insertImage(
							getContentResolver(), f.getAbsolutePath(), null,
							null);
					if (u != null) {
						startPhotoZoom(Uri.parse(u));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				break;
			// The crop result; because return-data is set, the cropped bitmap comes back in the
			// extras under "data".
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop action for a square crop returned as a 320 by 320 bitmap in the result
		// intent, which arrives in onActivityResult under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Returning the bitmap inside the intent, not as a file, is what getImageToView relies on
		// when it reads the "data" extra.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// Both checks cover a crop screen that returned no bitmap; in that case nothing is shown,
		// saved or uploaded.
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			// The avatar is shown at once, before the upload finishes, and the drawable is kept in
			// the field for the success handler.
			drawable = new BitmapDrawable(photo);
			mPhoto.setImageDrawable(drawable);
			// The path is returned even when writing failed, so uploadPic is where a missing file
			// is noticed.
			String filePath = saveMyBitmap(photo);
			// 上传本地图片
			uploadPic(filePath);
		}
	}

	// 跳转到绑定邮箱界面
	private void bindEmail() {
		Intent intentBindEmail = new Intent(UserCenterActivity.this,
				BindEmailActivity.class);
		startActivity(intentBindEmail);
	}

	// 接收服务器给的数据
	private NetworkRequest.RequestCallback callbackCancelUser = new NetworkRequest.RequestCallback() {
		@Override
		public boolean timeout() {
			// All five callbacks return false and leave the UI alone; success only logs the
			// response and failure only prints a message.
			return false;
		}

		@Override
		public boolean succeed(String result) {
			Log.d("abc", result + "");
			return false;
		}

		@Override
		public boolean networkNotAvaliable() {
			return false;
		}

		@Override
		public boolean failed() {
			System.out.println("请求失败！");
			return false;
		}

		@Override
		public boolean canceled() {
			return false;
		}
	};

	// 告诉服务器要注销当前账号
	private void RequsetCancelUser() {
		// No body parameters are sent; the account is identified only by the login cookie handed
		// to NetworkRequest.
		HashMap<String, Object> params = new HashMap<String, Object>();
		NetworkRequest requestCancelUser = new NetworkRequest(UserCenterActivity.this, ServerUrl.REQUEST_CANCELUSER, params, mLoginCookie,
				callbackCancelUser);
		requestCancelUser.execute();
	}

	/**
	 * 自己封装的上传本地图片的方法
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public void uploadPic(String filePath) {
		File file = new File(filePath);
		AsyncHttpClient client = new AsyncHttpClient();
		String urlPic = ServerUrl.REQUEST_CHANGEHEAD;// 最终上传图片的url
		RequestParams params = new RequestParams();
		client.addHeader("Accept-Language", "zh-CN");
		// cookies was read from the cookie preferences in initData, so the upload uses the session
		// that was current when this screen was created.
		client.addHeader("Cookie", cookies);
		try {
			params.put("picture", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(UIUtils.getContext(), R.string.file_no_exist,
					Toast.LENGTH_SHORT).show();
		}
		client.post(urlPic, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(UIUtils.getContext(), R.string.request_fail,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset and parsed as JSON shaped
				// like {"error": false, "data": {"picture": url}}; a malformed body only prints
				// the exception, so neither dialog appears.
				String resInfo = new String(responseBody, 0,
						responseBody.length);
				Log.d("UserCenterActivity", resInfo);
				JSONObject object;
				try {
					object = new JSONObject(resInfo);
					boolean error = object.getBoolean("error");
					if (error == false) {
						mPhoto.setImageDrawable(drawable);
						showUploadSuccessDialog();
						JSONObject data = object.getJSONObject("data");
						mHeadUrl = data.getString("picture");
						// 保存头像的路径
						preferencesUser.edit().putString("headurl", mHeadUrl)
								.commit();
						Log.d("UserCenterActivity", mHeadUrl);
					} else {
						// When the server reports an error, the cropped image already set on
						// mPhoto stays in place.
						uploadFailDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 上传头像成功后的dialog
	public void showUploadSuccessDialog() {

		// A new dialog is built on every success, and its single OK button only dismisses it.
		mDialogSuccess = new UploadSuccessDialog(UserCenterActivity.this);
		mDialogSuccess.setCanceledOnTouchOutside(false);
		mDialogSuccess.show();
		mDialogOk = (Button) mDialogSuccess
				.findViewById(R.id.upload_success_ok);
		mDialogSuccess.setDialogMsg(UIUtils.getResources().getString(
				R.string.upload_success));
		mDialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogSuccess.dismiss();
			}
		});
	}

	// 上传头像失败后的dialog
	public void uploadFailDialog() {
		// Both buttons of the failure dialog only dismiss it; neither one retries the upload.
		mDialogFail = new UploadFailDialog(UserCenterActivity.this);
		mDialogFail.setCanceledOnTouchOutside(false);
		mDialogFail.show();
		mDialogFailConfig = (Button) mDialogFail
				.findViewById(R.id.upload_fail_btn_config);
		mDialogFailConcel = (Button) mDialogFail
				.findViewById(R.id.upload_fail_btn_cancel);
		mDialogFail.setDialogMsg(UIUtils.getResources().getString(
				R.string.upload_fail));
		mDialogFailConfig
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogFail.dismiss();
					}
				});
		mDialogFailConcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFail.dismiss();
			}
		});
	}

	// 保存图片到sd卡的方法
	public String saveMyBitmap(Bitmap mBitmap) {
		// mkdir creates only the last folder. The file is named from the current time to the
		// second, with kk giving the hour as 1 to 24, so two saves within the same second write to
		// one file.
		File dir = new File("sdcard/DCIM", "realcast");
		if (!dir.exists()) {
			dir.mkdir();
		}
		String filename = DateFormat.format("yyyyMMddkkmmss", new Date())
				+ ".jpg";
		File f = new File(dir, filename);
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// nothing written: uploadPic reports the missing file
			return f.getAbsolutePath();
		}
		// JPEG at quality 70; flush and close are wrapped separately, so a failed flush still lets
		// the stream be closed.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getAbsolutePath();
	}

	// 配置个人头像的设置
	private void configImageLoader() {
		// default_head covers loading, a null or empty URL and a failed load; memory and disc
		// caching let repeated resumes reuse the fetched avatar.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing this screen before the size check means the check counts only the activities
		// still registered.
		UIUtils.getActivityDatas().remove(this);
		Log.d("tag", "<><>" + UIUtils.getActivityDatas().size());
		if (UIUtils.getActivityDatas().size() == 0) {// 应用退出时清除数据库中的临时数据
			Log.d("tag", "应用退出了");
			GoodChannelDao mGoodDao = new GoodChannelDao(UserCenterActivity.this);
			mGoodDao.deleteAllData();
			PrivateStateDao mPrivateDao = new PrivateStateDao(UserCenterActivity.this);
			mPrivateDao.deleteAllData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the page start and resume calls in onResume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	public void insertChange(RecommdBean bean) {
		// checkIsExist keeps the change table free of duplicates when account removal copies saved
		// channels into it.
		if (!mChangeDao.checkIsExist(bean)) {
			mChangeDao.insertData(bean);
		}
	}
}
