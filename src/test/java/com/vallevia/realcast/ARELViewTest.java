/*
 * Drives ARELViewActivity end to end under Robolectric. unpacked() runs ARDownActivity3 to get the
 * Intent that launches the viewer, open() builds the viewer from it and waits for the loading
 * frame to go, and tool() reaches buttons in the popup tool bar. The tests then check local DAOs,
 * the stub server's JSON store, toasts, started Intents and the web layer's loaded URLs. online()
 * turns the network back on before each test, because some tests switch it off. removePhotos
 * clears what the camera test wrote.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.umeng.socialize.controller.UMSocialService;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.LookAcountChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.map.LocationDemo;
import com.vallevia.realcast.other.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The AR viewer, opened as ARDownActivity3 opens it once a channel's scene is unpacked: its tool
 * bar, its counting of views and saves, and the scene's EDITOR bridge.
 */
public class ARELViewTest extends AppTest {
	/** Removes the photos that the app saved in the working folder's sdcard/DCIM/realcast */
	@After
	public void removePhotos() {
		File dcim = new File("sdcard/DCIM/realcast");
		File[] photos = dcim.listFiles();
		// listFiles returns null when the folder was never created, so the loop runs over an empty
		// array instead of throwing.
		for (File f : photos == null ? new File[0] : photos) {
			f.delete();
		}
		// Deletes realcast, then DCIM, then sdcard, in that order; a delete succeeds only on an
		// empty directory, so a parent that still holds anything is kept.
		dcim.delete();
		dcim.getParentFile().delete();
		dcim.getParentFile().getParentFile().delete();
	}

	@Before
	public void online() {
		ChannelOpenTest.network(true);
	}

	@Test
	public void sceneReadyEndsTheLoadingAndTheViewIsCounted() {
		// the list's count is older than the server's 890
		Intent intent = unpacked(channel("rc1003", 3, 100));
		ARELViewActivity viewer = open(intent);
		// The scene file named by the AREL_SCENE extra no longer exists once the scene is ready.
		assertFalse(((File) intent.getSerializableExtra(app().getPackageName() + ".AREL_SCENE")).exists());
		assertTrue(new LookRecordDao(app()).checkIsExist(channel("rc1003", 3, 100)));
		// the server counts the view and its count is kept
		waitFor(() -> new LookChannelDao(app()).queryBean(3).viewCount == 891);
		assertEquals(891, channelOnServer(3).optInt("viewCount"));

		// offline the view times wait in LookAcountChannelDao
		ChannelOpenTest.network(false);
		// Two more openings while offline are queued in LookAcountChannelDao as a comma-separated
		// viewCount with one entry per view, and the server count stays at 891.
		build(intent);
		build(intent);
		assertEquals(2, new LookAcountChannelDao(app()).queryBean(3).viewCount.split(",").length);
		assertEquals(891, channelOnServer(3).optInt("viewCount"));
		viewer.finish();
	}

	@Test
	public void starSavesTheChannelAndOnTheServerWhenSignedIn() {
		ARELViewActivity viewer = open(unpacked(channel("rc1003", 3, 890)));
		// Signed out, the first tap saves locally with save_success and the second is refused with
		// had_saved.
		tool(viewer, R.id.channel_name_shotphoto_xingxing);
		assertEquals(app().getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new SaveChannelDao(app()).checkIsExist(channel("rc1003", 3, 890)));
		tool(viewer, R.id.channel_name_shotphoto_xingxing);
		assertEquals(app().getString(R.string.had_saved), ShadowToast.getTextOfLatestToast());

		// Signs in through the real login screen, so the viewer has a session to report the next
		// save with.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText("13800000001");
		((TextView) login.findViewById(R.id.login_password)).setText("alice123");
		login.findViewById(R.id.login_ok).performClick();
		waitFor(login::isFinishing);
		viewer = open(unpacked(channel("rc1005", 5, 410)));
		tool(viewer, R.id.channel_name_shotphoto_xingxing);
		// The server's favorites list gains user 1 with channel 5, so this save went out under the
		// signed-in account as well as into SaveChannelDao.
		waitFor(() -> onServer("favorites").toString().contains("{\"user\":1,\"channel\":5}"));
		assertTrue(new SaveChannelDao(app()).checkIsExist(channel("rc1005", 5, 410)));
	}

	@Test
	public void toolsTakePhotosShareAndReachCameraAndScene() {
		ARELViewActivity viewer = open(unpacked(channel("rc1003", 3, 890)));
		Camera camera = IMetaioSDKAndroid.getCamera(viewer);
		// the app's relative folder sdcard/DCIM/realcast (under / on a device)
		File dcim = new File("sdcard/DCIM/realcast");
		// Only the DCIM folder is created here; the realcast folder inside it exists after the
		// photo is saved, and the @After hook removes all three levels.
		dcim.getParentFile().mkdirs();

		tool(viewer, R.id.channel_name_shotphoto_zhaoxiang);
		// The photo is taken in the autofocus callback, so the shadow camera's focus result is
		// delivered by hand; exactly one file must appear.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(1, dcim.list().length);

		tool(viewer, R.id.channel_name_shotphoto_fengxiang);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the first share target; the last recorded post must carry the photo just saved in
		// the realcast folder.
		shadowOf(board).clickOnItem(0);
		Bundle post = UMSocialService.getPosts().get(UMSocialService.getPosts().size() - 1);
		assertEquals(dcim, new File(post.getString("image")).getParentFile());
		assertTrue(new File(post.getString("image")).exists());

		// The turn button loads a javascript: URL into the scene's web layer, alternating
		// FACE_FRONT and FACE_BACK on successive taps.
		tool(viewer, R.id.channel_name_shotphoto_xuanzhuang);
		assertEquals("javascript:arel.Scene.startCamera(arel.Camera.FACE_FRONT)", shadowOf(web(viewer)).getLastLoadedUrl());
		tool(viewer, R.id.channel_name_shotphoto_xuanzhuang);
		assertEquals("javascript:arel.Scene.startCamera(arel.Camera.FACE_BACK)", shadowOf(web(viewer)).getLastLoadedUrl());
		// The torch button toggles the same camera's flash mode between TORCH and OFF.
		tool(viewer, R.id.channel_name_shotphoto_shoudiantong);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		tool(viewer, R.id.channel_name_shotphoto_shoudiantong);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void refreshReopensAndBackCloses() {
		Intent intent = unpacked(channel("rc1003", 3, 890));
		ARELViewActivity viewer = open(intent);
		viewer.findViewById(R.id.channel_name_shotphoto_refresh).performClick();
		// Refresh starts ARDownActivity1 again with the same channel number.
		Intent next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ARDownActivity1.class.getName(), next.getComponent().getClassName());
		assertEquals("rc1003", ((RecommdBean) next.getSerializableExtra("channel_info")).ChannelNumber);

		viewer.findViewById(R.id.channel_name_shotphoto_fanhui).performClick();
		assertTrue(viewer.isFinishing());
		// Without the Home_isOpen preference, the back arrow finishes the viewer and starts
		// nothing.
		assertNull(shadowOf(viewer).getNextStartedActivity());

		// With Home_isOpen set to true, back from the viewer finishes it and starts
		// ChooseActivity.
		app().getSharedPreferences("home_channel", Context.MODE_PRIVATE).edit().putBoolean("Home_isOpen", true).commit();
		viewer = build(intent);
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
		assertEquals(ChooseActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backWhileTheSceneLoadsClosesTheViewer() {
		ActivityController<ARELViewActivity> controller = Robolectric.buildActivity(ARELViewActivity.class,
				unpacked(channel("rc1003", 3, 890))).create().start();
		ARELViewActivity viewer = controller.get();
		// back as the screen shows, before its scene is ready
		new Handler(Looper.getMainLooper()).post(() -> viewer.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		controller.resume().visible();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void sceneBridgeOpensChannelsRoutesVideosAndPages() {
		ARELViewActivity viewer = open(unpacked(channel("rc1003", 3, 890)));
		// The scene calls into Java through the JavaScript interface registered as EDITOR; taking
		// it from the shadow WebView lets the test call those methods directly.
		ARELViewActivity.newTY editor = (ARELViewActivity.newTY) shadowOf(web(viewer)).getJavascriptInterface("EDITOR");

		// the channel the scene names opens with the server's record, as a realcast link does
		editor.sendChannel("rc1005");
		assertTrue(viewer.isFinishing());
		Intent next = named(viewer);
		assertEquals(ARDownActivity3.class.getName(), next.getComponent().getClassName());
		RecommdBean named = (RecommdBean) next.getSerializableExtra("channel_info");
		assertEquals("Space Station", named.title);
		assertEquals(5, named.channelId.intValue());
		// A number with another prefix goes to ARDownActivity2, keeping the number as given.
		editor.sendChannel("ty0001");
		next = named(viewer);
		assertEquals(ARDownActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("ty0001", ((RecommdBean) next.getSerializableExtra("channel_info")).ChannelNumber);

		// Coordinates arrive as JSON strings under longtitude and latitude and are passed on as
		// double extras; empty strings start no activity.
		editor.sendRoute("{\"longtitude\":\"121.5\",\"latitude\":\"31.25\"}");
		next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(LocationDemo.class.getName(), next.getComponent().getClassName());
		assertEquals(121.5, next.getDoubleExtra("longtitude", 0), 0);
		assertEquals(31.25, next.getDoubleExtra("latitude", 0), 0);
		// a route without coordinates opens nothing
		editor.sendRoute("{\"longtitude\":\"\",\"latitude\":\"\"}");
		assertNull(shadowOf(viewer).getNextStartedActivity());

		// A video address is handed to the system as ACTION_VIEW with type video/mp4 and the
		// address as data.
		editor.playOnlineVideo("http://example.com/clip.mp4");
		next = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("video/mp4", next.getType());
		assertEquals("http://example.com/clip.mp4", next.getDataString());
		// An .html address given to playOnlineVideo and any address given to openWebsite both open
		// WebViewActivity with the address in the package's URL extra.
		for (String url : new String[] { "http://example.com/page.html", "http://example.com/site" }) {
			if (url.endsWith(".html")) {
				editor.playOnlineVideo(url);
			} else {
				editor.openWebsite(url);
			}
			next = shadowOf(viewer).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(url, next.getStringExtra(app().getPackageName() + ".URL"));
		}
	}

	/** The screen that the launcher screen, opened as the viewer opened it, goes on to */
	private static Intent named(ARELViewActivity viewer) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(viewer).getNextStartedActivity()).setup().get();
		waitFor(splash::isFinishing);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** A channel as the lists hand it on */
	private static RecommdBean channel(String number, int id, int views) {
		// The title is set to the number, so a real title seen later, as at the sendChannel check,
		// shows the record came from the server.
		RecommdBean bean = new RecommdBean();
		bean.ChannelNumber = number;
		bean.channelId = id;
		bean.viewCount = views;
		bean.dev = 1;
		bean.title = number;
		return bean;
	}

	/** The Intent that ARDownActivity3 opens the viewer with, once the channel is unpacked */
	private static Intent unpacked(RecommdBean channel) {
		Activity down = Robolectric.buildActivity(ARDownActivity3.class,
				new Intent(app(), ARDownActivity3.class).putExtra("channel_info", channel)).setup().get();
		// ARDownActivity3 finishes once it has started the viewer, so its last started Intent is
		// the viewer's.
		waitFor(down::isFinishing);
		return shadowOf(down).getNextStartedActivity();
	}

	private static ARELViewActivity build(Intent intent) {
		return Robolectric.buildActivity(ARELViewActivity.class, intent).setup().get();
	}

	/** Opens the viewer and waits until its scene is ready */
	private static ARELViewActivity open(Intent intent) {
		ARELViewActivity viewer = build(intent);
		// The loading frame R.id.frame turning GONE is the sign that the scene is ready.
		waitFor(() -> viewer.findViewById(R.id.frame).getVisibility() == View.GONE);
		return viewer;
	}

	/** Clicks a button of the tool bar, which the arrow shows */
	private static void tool(ARELViewActivity viewer, int id) {
		viewer.findViewById(R.id.channel_name_shotphoto_left_arrow).performClick();
		// The arrow opens a PopupWindow whose buttons are not in the activity's layout, so they
		// are found through the latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The scene's web layer */
	private static WebView web(ARELViewActivity viewer) {
		// The frame's grandparent is the screen's root and its second child is the WebView, so
		// this relies on that child order.
		ViewGroup root = (ViewGroup) viewer.findViewById(R.id.frame).getParent().getParent();
		return (WebView) root.getChildAt(1);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static JSONArray onServer(String key) {
		try {
			// data() is the whole store as one JSON object; a malformed one fails the test as an
			// AssertionError.
			return new JSONObject(server().data()).getJSONArray(key);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The channel with this id in the server's store */
	private static JSONObject channelOnServer(int id) {
		// Channels sit in id order from 1, so id 3 is at index 2; a missing index gives null.
		return onServer("channels").optJSONObject(id - 1);
	}
}
