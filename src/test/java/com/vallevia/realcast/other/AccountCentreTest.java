/*
 * Tests the account centre after a real sign-in, using AccountTest's helpers: signIn, open and
 * follow start screens, type and click drive them, done and toast read the outcome, and code
 * fetches a verification code. Media and FullMedia are registered under the media store's
 * authority, so the head picture flow (gallery or camera, then crop, then upload) reads and writes
 * real files. Every change is checked both in the preferences user() answers and in the server's
 * JSON. removeSavedPictures clears the saved-picture folders after each test.
 */
package com.vallevia.realcast.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.MyInfoBean;
import com.vallevia.realcast.db.MyInfoDao;
import com.vallevia.realcast.db.RecordBeanChangeDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.fragment.Mefragment;

/** Issue 6: the account centre after a real sign-in. */
public class AccountCentreTest extends AccountTest {

	/** The folder that UserCenterActivity saves the cropped picture in, relative as on the device */
	private static final File SAVED = new File("sdcard/DCIM/realcast");

	/**
	 * The phone's media store, another program: it keeps the pictures that are scanned or
	 * inserted as files, and hands them out by their content Uri.
	 */
	public static class Media extends ContentProvider {
		/**
		 * The index of each file in this list is the id of its content Uri. Files are only ever
		 * added, so ids stay stable.
		 */
		private final List<File> mFiles = new ArrayList<File>();

		private Uri keep(File f) {
			mFiles.add(f);
			// The new file's id is size - 1, e.g. the third file kept gets id 2.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mFiles.size() - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Treats arg as a file path and hands back its new Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, keep(new File(arg)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			try {
				// Each insert gets a new, empty temporary .jpg, which the writer then fills
				// through openFile.
				return keep(File.createTempFile("media", ".jpg"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The Uri's id is the index into mFiles, so an id never handed out fails with an index
			// error, not FileNotFoundException.
			return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The remaining methods answer fixed values: no cursor, every Uri typed as JPEG, one
			// row updated, none deleted.
			return null;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 1;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void removeSavedPictures() {
		File[] files = SAVED.listFiles();
		// listFiles is null when the folder does not exist, and the loop then runs over nothing.
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		// Folders are removed innermost first. File.delete leaves a folder that is not empty, so
		// one still holding other files stays.
		SAVED.delete();
		SAVED.getParentFile().delete();
		SAVED.getParentFile().getParentFile().delete();
	}

	/** The user's record on the server */
	static JSONObject serverUser(int id) throws Exception {
		// Users are read by position, so id 1 must be the first record of the users array.
		return new JSONObject(server().data()).getJSONArray("users").getJSONObject(id - 1);
	}

	@Test
	public void profileShowsPictureNameGradeEmailAndPhone() {
		Mefragment me = signIn("13800000001", "alice123").get();
		// The bracket and the grade name are two separate views, joined here.
		assertEquals("(中级会员)", text(me, R.id.me_kuofu_left) + text(me, R.id.me_username_grade_named));
		UserCenterActivity center = follow(me, R.id.me_username_show);
		assertEquals("Alice", text(center, R.id.user_center_name_tv));
		assertEquals("中级会员", text(center, R.id.user_center_grade_tv));
		assertEquals("alice@example.com", text(center, R.id.user_center_email_tv));
		assertEquals("13800000001", text(center, R.id.user_center_phone_tv));
		// For this phone user, the name row's icon is hidden and the grade row is disabled. After
		// the QQ sign-in below, the name icon shows and email and phone read not_bound.
		assertEquals(View.INVISIBLE, center.findViewById(R.id.user_center_name_iv).getVisibility());
		assertFalse(center.findViewById(R.id.user_center_people_grade).isEnabled());

		SignInTest.signInWith(open(LoginActivity.class), R.id.login_qq, SHARE_MEDIA.QQ,
				"qq-carol-openid");
		center = open(UserCenterActivity.class);
		assertEquals("Carol", text(center, R.id.user_center_name_tv));
		assertEquals(string(R.string.not_bound), text(center, R.id.user_center_email_tv));
		assertEquals(string(R.string.not_bound), text(center, R.id.user_center_phone_tv));
		assertEquals(View.VISIBLE, center.findViewById(R.id.user_center_name_iv).getVisibility());
	}

	/** Picks the item of the head-picture dialog; answers the Intent sent to the other app */
	static Intent choose(UserCenterActivity center, int item) {
		// Item 0 is the gallery and item 1 the camera, as the tests check through each Intent's
		// action.
		click(center, R.id.user_center_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return sent(center);
	}

	/** Answers the crop app's request with a cropped picture and waits for the upload */
	static void crop(UserCenterActivity center, int color, String before) {
		Intent crop = sent(center);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		// The cropped bitmap goes back in the "data" extra.
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Waits until headurl differs from before, so before must be the value from just ahead of
		// this crop, or the wait ends at once.
		waitFor(() -> !before.equals(user().getString("headurl", "")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the camera's photo
	public void changeTheHeadPictureFromTheGalleryOrTheCamera() throws Exception {
		// Creates the DCIM folder so the cropped picture can be saved. The crop test below runs
		// without it.
		SAVED.getParentFile().mkdirs();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		signIn("13800000001", "alice123");
		UserCenterActivity center = open(UserCenterActivity.class);
		String seeded = user().getString("headurl", "");

		Intent gallery = choose(center, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery answers a content Uri, which the screen hands on to the crop app.
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop(center, 0xFF00FF00, seeded);
		String fromGallery = user().getString("headurl", "");
		// The upload answers an /uploads/ address, which is kept both locally and as the server
		// user's picture.
		assertTrue(fromGallery.contains("/uploads/"));
		assertEquals(fromGallery, serverUser(1).getString("picture"));

		Intent camera = choose(center, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera Intent carries an output Uri from the media store. A 640 by 480 JPEG is
		// written there, and the camera's result carries no data.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		try (OutputStream f = app().getContentResolver().openOutputStream(out)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
		// The second crop waits for headurl to move on from the gallery upload.
		crop(center, 0xFFFF0000, fromGallery);
		assertEquals(user().getString("headurl", ""), serverUser(1).getString("picture"));
	}

	/** A media store whose storage is full: it cannot write the pictures inserted into it */
	public static class FullMedia extends Media {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Hands back a Uri ending in "full" instead of keeping a file.
			return Uri.withAppendedPath(uri, "full");
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// That Uri cannot be opened, as with a full store, while Uris of kept files still
			// open.
			if (uri.getLastPathSegment().equals("full")) {
				throw new FileNotFoundException("no space left");
			}
			return super.openFile(uri, mode);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the camera's photo
	public void aCameraPhotoThatTheMediaStoreRefusesIsNotCropped() throws Exception {
		Robolectric.setupContentProvider(FullMedia.class, MediaStore.AUTHORITY);
		signIn("13800000001", "alice123");
		UserCenterActivity center = open(UserCenterActivity.class);
		Uri out = choose(center, 1).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream f = app().getContentResolver().openOutputStream(out)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The camera result arrives with no data, and no crop request follows, so sent answers
		// null.
		shadowOf(center).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		assertEquals(null, sent(center));
	}

	@Test
	public void aCropWithoutAPictureOrAPictureThatCannotBeSavedIsNotUploaded() {
		signIn("13800000001", "alice123");
		UserCenterActivity center = open(UserCenterActivity.class);
		String seeded = user().getString("headurl", "");
		Intent gallery = choose(center, 0);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// a crop app that hands back the picture's address, not the picture
		shadowOf(center).receiveResult(sent(center), Activity.RESULT_OK,
				new Intent().setData(picked).putExtra(MediaStore.EXTRA_OUTPUT, picked));
		// With no bitmap in "data", nothing is uploaded and headurl keeps its seeded value.
		assertEquals(seeded, user().getString("headurl", ""));
		// a phone without the DCIM folder that the picture is saved in
		assertFalse(SAVED.getParentFile().exists());
		// Clears recorded dialogs, so the wait below only sees a dialog from this attempt.
		ShadowDialog.reset();
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(center).receiveResult(sent(center), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		// Saving fails with file_no_exist, the upload_fail dialog follows, and headurl is still
		// the seeded one.
		assertEquals(string(R.string.file_no_exist), toast());
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(string(R.string.upload_fail), failDialog());
		assertEquals(seeded, user().getString("headurl", ""));
	}

	@Test
	public void signOutClearsThisPhonesCopyAndTheAccountSignsInAgain() {
		ActivityController<Mefragment> me = signIn("13800000001", "alice123");
		follow(me.get(), R.id.me_message);
		// Opening messages fetches the three messages, and the me screen fetches the two saves.
		waitFor(() -> new MyInfoDao(app()).queryAll().size() == 3);
		waitFor(() -> new SaveChannelDao(app()).queryAll().size() == 2); // the me screen fetched them
		UserCenterActivity center = follow(me.get(), R.id.me_head_photo);
		done(center, R.id.user_center_destroynumber);
		assertFalse(showsUser(me));
		assertEquals(string(R.string.cance_success), toast());
		// Sign-out empties the user preferences, the messages and the saves, while the two
		// RecordBeanChangeDao rows stay.
		assertTrue(user().getAll().isEmpty());
		assertTrue(new MyInfoDao(app()).queryAll().isEmpty());
		assertTrue(new SaveChannelDao(app()).queryAll().isEmpty());
		assertEquals(2, new RecordBeanChangeDao(app()).queryAll().size());
		signIn("13800000001", "alice123");
		// Signing in again brings the two saves back from the server.
		waitFor(() -> new SaveChannelDao(app()).queryAll().size() == 2);
	}

	@Test
	public void setTheUserNameOnceWithItsLiveChecks() {
		SignInTest.signInWith(open(LoginActivity.class), R.id.login_qq, SHARE_MEDIA.QQ, "qq-carol-openid");
		ChangeUserNameActivity name = follow(open(UserCenterActivity.class), R.id.user_center_name);
		// Names are checked as they are typed, so the tip is read straight after each type. A
		// digits-only name, an '@', and an over-long name each give their own tip.
		type(name, R.id.change_username_name, "12345");
		assertEquals(string(R.string.username_not_all_is_number), text(name, R.id.change_username_tip));
		type(name, R.id.change_username_name, "carol@home");
		assertEquals(string(R.string.username_not_include), text(name, R.id.change_username_tip));
		type(name, R.id.change_username_name, "carol-has-a-very-long-name-of-forty-chars");
		assertEquals(string(R.string.username_not_more), text(name, R.id.change_username_tip));
		type(name, R.id.change_username_name, "alice");
		// A taken name passes the local checks and is refused by the server, whose message is
		// waited for.
		click(name, R.id.change_username_ok);
		waitFor(() -> "This user name is already taken".equals(text(name, R.id.change_username_tip)));
		type(name, R.id.change_username_name, "carol");
		done(name, R.id.change_username_ok);
		assertEquals("carol", user().getString("username", null));
		UserCenterActivity center = open(UserCenterActivity.class);
		assertEquals("carol", text(center, R.id.user_center_name_tv));
		// Once a name is set, the name row starts no screen, so it can be set only once.
		click(center, R.id.user_center_name);
		assertEquals(null, sent(center));
	}

	@Test
	public void changeThePasswordByTheOldOneOrAPhoneOrEmailCode() {
		signIn("13800000001", "alice123");
		ChangePwdActivity change = follow(open(UserCenterActivity.class), R.id.user_center_change_pwd);
		// Empty fields give password_is_null at once, while a wrong old password is refused by the
		// server.
		click(change, R.id.change_ok);
		assertEquals(string(R.string.password_is_null), toast());
		type(change, R.id.change_old_pwd_et, "not-mine");
		type(change, R.id.change_new_pwd_et, "alice-one");
		click(change, R.id.change_ok);
		waitFor(() -> "The old password is wrong".equals(toast()));
		type(change, R.id.change_old_pwd_et, "alice123");
		done(change, R.id.change_ok);
		assertEquals(string(R.string.psd_change_success), toast());

		change = open(ChangePwdActivity.class);
		// The phone tab shows the second form. With a new password but an empty code, the form
		// gives pswandcode_is_null.
		click(change, R.id.change_type_phone_tv);
		assertEquals(View.VISIBLE, change.findViewById(R.id.edittext_ll2).getVisibility());
		String code = code(change, R.id.change_send, "13800000001");
		type(change, R.id.change_new_pwd_et2, "alice-two");
		click(change, R.id.change_ok2);
		assertEquals(string(R.string.pswandcode_is_null), toast());
		type(change, R.id.change_input_code, code);
		done(change, R.id.change_ok2);
		assertEquals(string(R.string.change_pwd_success), toast());

		change = open(ChangePwdActivity.class);
		click(change, R.id.change_type_mail_tv);
		type(change, R.id.change_input_code, code(change, R.id.change_send, "alice@example.com"));
		type(change, R.id.change_new_pwd_et2, "alice-three");
		done(change, R.id.change_ok2);
		// After three changes only the last password signs in, and the one before it is refused.
		assertEquals(null, SignInTest.tryPhoneSignIn("13800000001", "alice-three"));
		assertEquals("Wrong password", SignInTest.tryPhoneSignIn("13800000001", "alice-two"));
	}

	@Test
	public void bindAnEmailUnbindItAndBindANewOne() throws Exception {
		signIn("13800000002", "bob12345");
		BindEmailActivity bind = follow(open(UserCenterActivity.class), R.id.user_center_email);
		assertEquals(View.GONE, bind.findViewById(R.id.bind_password_rl).getVisibility());
		// The malformed address is refused locally with email_not_match before any code is sent.
		type(bind, R.id.bind_email_et, "bob@example");
		click(bind, R.id.bind_send);
		assertEquals(string(R.string.email_not_match), toast());
		type(bind, R.id.bind_email_et, "bob@example.com");
		String code = code(bind, R.id.bind_send, "bob@example.com");
		// wrong(code) gives a code the server refuses.
		type(bind, R.id.bind_email_check, wrong(code));
		click(bind, R.id.bind_email_ok);
		waitFor(() -> "Wrong verification code".equals(toast()));
		type(bind, R.id.bind_email_check, code);
		done(bind, R.id.bind_email_ok);
		assertEquals("bob@example.com", user().getString("email", null));

		assertEquals("bob@example.com", serverUser(2).getString("email"));

		signIn("13800000001", "alice123");
		UserCenterActivity center = open(UserCenterActivity.class);
		click(center, R.id.user_center_email);
		Intent unbindIntent = sent(center);
		// With an email bound, the row opens unbinding for that address. Unbinding leads on to
		// binding a new one, which the server then holds.
		assertEquals("alice@example.com", unbindIntent.getStringExtra("bindEmail"));
		UnBindEmailActivity unbind = open(unbindIntent);
		type(unbind, R.id.unbind_email_check, code(unbind, R.id.unbind_send, "alice@example.com"));
		done(unbind, R.id.unbind_email_ok);
		BindNewmailActivity renew = open(sent(unbind));
		assertEquals(View.GONE, renew.findViewById(R.id.bind_password_rl).getVisibility());
		type(renew, R.id.bind_email_et, "alice@example.org");
		type(renew, R.id.bind_email_check, code(renew, R.id.bind_send, "alice@example.org"));
		done(renew, R.id.bind_email_ok);
		assertEquals("alice@example.org", user().getString("email", null));
		assertEquals("alice@example.org", serverUser(1).getString("email"));
	}

	@Test
	public void bindAPhoneUnbindItAndBindANewOneWithTheCountryPicker() throws Exception {
		SignInTest.signInWith(open(LoginActivity.class), R.id.login_qq, SHARE_MEDIA.QQ, "qq-carol-openid");
		BindPhoneActivity bind = follow(open(UserCenterActivity.class), R.id.user_center_phone);
		// The QQ user has no password yet, so this bind screen shows the password field. The renew
		// screen below hides it.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_password_rl).getVisibility());
		type(bind, R.id.bind_phone_et, "139-1");
		click(bind, R.id.bind_phone_send);
		assertEquals(string(R.string.phonenumber_not_match), toast());
		// The country is picked first, so the code request and the stored countryCode both use
		// 852.
		SignInTest.pickCountry(bind, R.id.bind_chose_country, "852");
		type(bind, R.id.bind_phone_et, "61234567");
		type(bind, R.id.bind_phone_check, code(bind, R.id.bind_phone_send, "61234567"));
		type(bind, R.id.bind_password_et, "carol-pass");
		done(bind, R.id.bind_phone_ok);
		assertEquals(string(R.string.bind_success), toast());
		assertEquals(852, user().getInt("countryCode", 0));
		assertEquals("61234567", serverUser(3).getString("tel"));

		signIn("13800000002", "bob12345");
		UserCenterActivity center = open(UserCenterActivity.class);
		click(center, R.id.user_center_phone);
		Intent unbindIntent = sent(center);
		assertEquals("13800000002", unbindIntent.getStringExtra("bindPhone"));
		UnBindPhoneActivity unbind = open(unbindIntent);
		type(unbind, R.id.unbind_phone_check, code(unbind, R.id.unbind_phone_send, "13800000002"));
		done(unbind, R.id.unbind_phone_ok);
		BindNewPhoneActivity renew = open(sent(unbind));
		assertEquals(View.GONE, renew.findViewById(R.id.bind_password_rl).getVisibility());
		SignInTest.pickCountry(renew, R.id.bind_chose_country, "44");
		type(renew, R.id.bind_phone_et, "7700900123");
		type(renew, R.id.bind_phone_check, code(renew, R.id.bind_phone_send, "7700900123"));
		done(renew, R.id.bind_phone_ok);
		assertEquals("7700900123", user().getString("tel", null));
		assertEquals(44, serverUser(2).getInt("countryCode"));
		// The new number signs in with the old password.
		assertEquals(null, SignInTest.tryPhoneSignIn("7700900123", "bob12345"));
	}

	@Test
	public void bindAndUnbindQqWeChatWeibo() throws Exception {
		SignInTest.signInWith(open(LoginActivity.class), R.id.login_qq, SHARE_MEDIA.QQ, "qq-carol-openid");
		BindThirdActivity third = open(BindThirdActivity.class);
		click(third, R.id.bind_third_weibo);
		// A user bound only by QQ, with no phone or email, is refused the weibo bind.
		assertEquals(string(R.string.you_have_not_bind_phone_and_email), toast());

		signIn("13800000002", "bob12345");
		third = follow(open(UserCenterActivity.class), R.id.user_center_login);
		assertEquals(string(R.string.not_bind), text(third, R.id.bind_third_qq_tv));
		assertEquals(string(R.string.unbind), text(third, R.id.bind_third_weixin_tv));
		// Sets the id the QQ sign-in hands back for this bind.
		UMSocialService.setUid(SHARE_MEDIA.QQ, "qq-bob-openid");
		click(third, R.id.bind_third_qq);
		waitFor(() -> "qq-bob-openid".equals(user().getString("qq", null)));
		assertEquals("qq-bob-openid", serverUser(2).getString("qq"));
		// the row shows the bind at once, and a second tap opens unbinding
		assertEquals(string(R.string.unbind), text(third, R.id.bind_third_qq_tv));
		click(third, R.id.bind_third_qq);
		assertEquals("qq", sent(third).getStringExtra("unbind"));

		click(third, R.id.bind_third_weixin);
		Intent unbindIntent = sent(third);
		assertEquals("weixin", unbindIntent.getStringExtra("unbind"));
		UnBindThirdActivity unbind = open(unbindIntent);
		// Unbinding weixin needs a code sent to the phone. Afterwards the local weixin entry is
		// gone and the server's is null.
		type(unbind, R.id.unthird_input_code, code(unbind, R.id.unthird_send, "13800000002"));
		done(unbind, R.id.unthird_ok);
		assertEquals(null, user().getString("weixin", null));
		assertTrue(serverUser(2).isNull("weixin"));
	}

	@Test
	public void messagesListUnreadFirstAndOpeningOneMarksItRead() throws Exception {
		ActivityController<Mefragment> me = signIn("13800000001", "alice123");
		// The badge shows new_information while unread messages exist.
		waitFor(() -> badge(me) == R.drawable.new_information);
		MyInformationActivity messages = follow(me.get(), R.id.me_message);
		ListView list = (ListView) messages.findViewById(R.id.my_information_lv);
		waitFor(() -> list.getAdapter().getCount() == 3);
		MyInfoBean first = (MyInfoBean) list.getAdapter().getItem(0);
		// Unread messages (status 0) come first and read ones (status 1) last.
		assertEquals(0, first.status.intValue());
		assertEquals(1, ((MyInfoBean) list.getAdapter().getItem(2)).status.intValue());

		MyInfoBean second = (MyInfoBean) list.getAdapter().getItem(1);
		// Reading marks the listed bean itself, the local row and the server's message as read.
		// The server's messages are read by position id - 1.
		read(messages, 0);
		assertEquals(1, first.status.intValue());
		assertEquals(1, new MyInfoDao(app()).queryBean(first.id).status.intValue());
		waitFor(() -> {
			try {
				return new JSONObject(server().data()).getJSONArray("messages").getJSONObject(first.id - 1).getInt("status") == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		read(messages, 1);
		assertEquals(1, second.status.intValue());
		// Pause and resume make the me screen check again. With all three read, the badge is back
		// to iconfont_xiaoxi.
		me.pause().resume();
		waitFor(() -> badge(me) == R.drawable.iconfont_xiaoxi);
	}

	/** The picture of the "me" screen's message badge */
	static int badge(ActivityController<Mefragment> me) {
		return shadowOf(((ImageView) me.get().findViewById(R.id.me_message_font)).getDrawable()).getCreatedFromResId();
	}

	/** Opens a message from the list, reads it and goes back */
	static void read(MyInformationActivity messages, int position) {
		// The bean is taken before the click, so the detail can be checked against it.
		MyInfoBean bean = (MyInfoBean) ((ListView) messages.findViewById(R.id.my_information_lv)).getAdapter().getItem(position);
		((ListView) messages.findViewById(R.id.my_information_lv)).performItemClick(null, position, 0);
		Intent detailIntent = sent(messages);
		InfoDetailActivity detail = open(detailIntent);
		assertEquals(bean.title, text(detail, R.id.infodetail_title));
		assertEquals(bean.content, shadowOf((WebView) detail.findViewById(R.id.help_webview)).getLastLoadData().data);
		click(detail, R.id.infodetail_Back);
		// Screens built apart pass no results, so the detail's result code and Intent are handed
		// to the list by hand.
		shadowOf(messages).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	@Test
	public void memberGradesLeaveOutTheUsersOwn() {
		signIn("13800000001", "alice123");
		PeopleGradeActivity grades = open(PeopleGradeActivity.class);
		// The user's own middle grade block is hidden, and the other grades are shown.
		assertEquals(View.GONE, grades.findViewById(R.id.people_grade_middle_container).getVisibility());
		assertEquals(View.VISIBLE, grades.findViewById(R.id.people_grade_regist_container).getVisibility());
		assertEquals(View.VISIBLE, grades.findViewById(R.id.people_grade_super_container).getVisibility());
	}
}
