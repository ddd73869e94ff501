/*
 * Walks through the app's start as a user sees it. The launcher opens the splash, which after a
 * delay starts the chooser, and the chooser's buttons lead to the found, scan, login and register
 * screens. The chooser's cached server replies are read from files under UIUtils.SavePath to check
 * that its data reached the next screen. Its visible texts and a rendered screenshot are written
 * out, and the file limit of the image disk cache is checked as well.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vallevia.realcast.main.MainActivity;
import com.vallevia.realcast.other.HadChannelActivity;
import com.vallevia.realcast.other.LoginActivity;
import com.vallevia.realcast.other.RegistActivity;
import com.vallevia.realcast.realmax.CVSsplashActivity;
import com.vallevia.realcast.util.UIUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start as a user opens it (job 1), and the start command: prints what the chooser
 * shows and saves a screenshot of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

	@Test
	public void imageCacheKeepsToItsLimit() throws Exception {
		// the app's images on storage: at most 100 files
		DiskCache cache = ImageLoader.getInstance().getDiskCache();
		// i runs from 0 to 100 inclusive, so 101 files are saved and one must be dropped to keep
		// the limit of 100; journal files are not counted, and the wait covers eviction that
		// finishes later.
		for (int i = 0; i <= 100; i++) {
			cache.save("http://127.0.0.1/files/" + i + ".png", new ByteArrayInputStream(new byte[] { 1 }), null);
		}
		waitFor(() -> cache.getDirectory().list((dir, name) -> !name.startsWith("journal")).length == 100);
	}

	@Test
	public void launcherOpensChooser() throws Exception {
		File cache = new File(UIUtils.SavePath + "cachesfile/");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(UIUtils.getContext(), SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Nothing starts at once; the chooser appears only after a second of main-looper time.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ChooseActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<ChooseActivity> controller = Robolectric.buildActivity(ChooseActivity.class, next).setup();
		ChooseActivity choose = controller.get();
		File pics = new File(cache, "pics.txt"), recommd = new File(cache, "recommd.txt");
		// The chooser writes its server replies to pics.txt and recommd.txt, and the test waits
		// until both parse with items.
		waitFor(() -> items(pics) > 0 && items(recommd) > 0);
		assertEquals(View.VISIBLE, choose.findViewById(R.id.choose_no_login).getVisibility());
		assertEquals(View.GONE, choose.findViewById(R.id.choose_is_login).getVisibility());
		show(choose);

		Intent main = click(choose, R.id.choose_btn_found);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The found button passes the same lists that the chooser cached, so their sizes match the
		// cached item counts.
		assertEquals(items(pics), ((ArrayList<?>) main.getSerializableExtra("mPicsDatas")).size());
		assertEquals(items(recommd), ((ArrayList<?>) main.getSerializableExtra("totalDatas")).size());
		assertEquals(CVSsplashActivity.class.getName(), click(choose, R.id.choose_btn_scan).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(choose, R.id.choose_login_iv).getComponent().getClassName());
		assertEquals(RegistActivity.class.getName(), click(choose, R.id.choose_regist_iv).getComponent().getClassName());

		// back from a sign-in: the chooser shows the "my channels" link
		choose.getSharedPreferences("user_info", 0).edit().putBoolean("islogin", true).commit();
		controller.pause().resume();
		assertEquals(View.GONE, choose.findViewById(R.id.choose_no_login).getVisibility());
		assertEquals(HadChannelActivity.class.getName(), click(choose, R.id.choose_is_login).getComponent().getClassName());

		// Back twice: the first press only shows the re_click_exit toast, and the second finishes
		// the chooser.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		choose.dispatchKeyEvent(back);
		assertFalse(choose.isFinishing());
		assertEquals(choose.getString(R.string.re_click_exit), ShadowToast.getTextOfLatestToast());
		choose.dispatchKeyEvent(back);
		assertTrue(choose.isFinishing());
	}

	/** Clicks a view and returns the Intent it started. */
	private static Intent click(Activity activity, int id) {
		// performClick returns true only when the view has a click listener, so a dead button
		// fails here; the started Intent is then consumed.
		assertTrue(activity.findViewById(id).performClick());
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Number of items in a cached server reply, 0 while it is missing or partly written. */
	private static int items(File file) {
		try {
			// Any exception, including a parse error from a file still being written, counts as
			// zero items, so the caller keeps waiting.
			return new JSONObject(Utils.file2String(file, "utf-8")).getJSONObject("data").getJSONArray("items").length();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Prints the texts of the visible views and saves a screenshot to target/start.png. */
	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("Chooser shows: " + texts);
		// The decor view is measured and laid out at exactly 480 by 800 so the drawing has a fixed
		// size; PNG is lossless, so the quality of 100 has no effect.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file goes under the basedir system property when it is set, otherwise under the
		// working directory.
		File png = new File(System.getProperty("basedir", "."), "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void collect(View view, List<String> texts) {
		// Invisible and gone views are skipped along with their whole subtree, so texts inside
		// hidden groups are not printed; buttons and edit fields count as TextViews.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
