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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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

import com.vallevia.realcast.R;

/** Issue 6: the account centre after a real sign-in. */
public class AccountCentreTest extends AccountTest {

	/** The folder that UserCenterActivity saves the cropped picture in, relative as on the device */
	private static final File SAVED = new File("sdcard/DCIM/realcast");

	/**
	 * The phone's media store, another program: it keeps the pictures that are scanned or
	 * inserted as files, and hands them out by their content Uri.
	 */
	public static class Media extends ContentProvider {
		private final List<File> mFiles = new ArrayList<File>();

		private Uri keep(File f) {
			mFiles.add(f);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mFiles.size() - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, keep(new File(arg)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			try {
				return keep(File.createTempFile("media", ".jpg"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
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
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		SAVED.delete();
		SAVED.getParentFile().delete();
		SAVED.getParentFile().getParentFile().delete();
	}

	/** The user's record on the server */
	static JSONObject serverUser(int id) throws Exception {
		return new JSONObject(server().data()).getJSONArray("users").getJSONObject(id - 1);
	}

	@Test
	public void profileShowsPictureNameGradeEmailAndPhone() {
		signIn("13800000001", "alice123");
		UserCenterActivity center = open(UserCenterActivity.class);
		assertEquals("Alice", text(center, R.id.user_center_name_tv));
		assertEquals("中级会员", text(center, R.id.user_center_grade_tv));
		assertEquals("alice@example.com", text(center, R.id.user_center_email_tv));
		assertEquals("13800000001", text(center, R.id.user_center_phone_tv));
		assertEquals(View.INVISIBLE, center.findViewById(R.id.user_center_name_iv).getVisibility());
		assertFalse(center.findViewById(R.id.user_center_people_grade).isEnabled());

		SignInTest.signInWith(open(LoginActivity.class), R.id.login_qq, com.umeng.socialize.bean.SHARE_MEDIA.QQ,
				"qq-carol-openid");
		center = open(UserCenterActivity.class);
		assertEquals("Carol", text(center, R.id.user_center_name_tv));
		assertEquals(string(R.string.not_bound), text(center, R.id.user_center_email_tv));
		assertEquals(string(R.string.not_bound), text(center, R.id.user_center_phone_tv));
		assertEquals(View.VISIBLE, center.findViewById(R.id.user_center_name_iv).getVisibility());
	}

	/** Picks the item of the head-picture dialog; answers the Intent sent to the other app */
	static Intent choose(UserCenterActivity center, int item) {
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
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> !before.equals(user().getString("headurl", "")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the camera's photo
	public void changeTheHeadPictureFromTheGalleryOrTheCamera() throws Exception {
		SAVED.getParentFile().mkdirs();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		signIn("13800000001", "alice123");
		UserCenterActivity center = open(UserCenterActivity.class);
		String seeded = user().getString("headurl", "");

		Intent gallery = choose(center, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop(center, 0xFF00FF00, seeded);
		String fromGallery = user().getString("headurl", "");
		assertTrue(fromGallery.contains("/uploads/"));
		assertEquals(fromGallery, serverUser(1).getString("picture"));

		Intent camera = choose(center, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		try (OutputStream f = app().getContentResolver().openOutputStream(out)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
		crop(center, 0xFFFF0000, fromGallery);
		assertEquals(user().getString("headurl", ""), serverUser(1).getString("picture"));
	}
}
