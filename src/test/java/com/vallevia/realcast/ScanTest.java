/*
 * Opens the cloud scan (CVSsplashActivity) and the QR scan (CaptureActivity) with a fixed camera
 * picture injected through their static setCameraImage hooks, then follows the Intents each screen
 * starts. Matching and decoding finish later, so next() polls until a screen has been started and
 * then consumes that Intent, and repeated calls walk the chain of screens in order. The network is
 * switched on before each test, and both injected pictures are cleared after it because they are
 * static and would otherwise carry into the next test.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vallevia.cloud.sdk.RealmaxCloudSDK;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.realmax.CVSARdown;
import com.vallevia.realcast.realmax.CVSsplashActivity;
import com.vallevia.realcast.realmax.CVSarelView;
import com.zbar.lib.CaptureActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Scanning to open a channel: the cloud scan matches the camera's picture against the server's
 * markers; the QR scan reads a channel link and hands it to the app's link entry.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanners read the camera picture's pixels
public class ScanTest extends AppTest {

	@Before
	public void onWifi() {
		ChannelOpenTest.network(true);
	}

	@After
	public void cameraOff() {
		RealmaxCloudSDK.setCameraImage(null);
		CaptureActivity.setCameraImage(null);
	}

	@Test
	public void cloudScanOpensTheMatchedChannel() {
		// marker 8 belongs to rc1005 (dev 1)
		Bitmap marker = BitmapFactory.decodeFile("stubs/server/files/marker_8.png");
		// Set before the scan screen is built, since its preview is checked right after setup and
		// must already show this picture.
		RealmaxCloudSDK.setCameraImage(marker);
		CVSsplashActivity scan = scan();
		ImageView preview = (ImageView) ((ViewGroup) scan.findViewById(R.id.cvs_view)).getChildAt(0);
		// assertSame proves that the preview shows the injected Bitmap instance itself, not a
		// decoded copy.
		assertSame(marker, ((BitmapDrawable) preview.getDrawable()).getBitmap());

		Intent next = next(scan);
		assertEquals(ARDownActivity3.class.getName(), next.getComponent().getClassName());
		RecommdBean channel = (RecommdBean) next.getSerializableExtra("channel_info");
		assertEquals("rc1005", channel.ChannelNumber);
		// Id 5 and a view count of 410 come from the server's seed data for rc1005.
		assertEquals(5, channel.channelId.intValue());
		assertEquals(410, channel.viewCount.intValue());
	}

	@Test
	public void cloudScanOfAnARMarkerOpensItInTheScanViewer() {
		// marker 5 belongs to rc1003 and shows its AR 31
		RealmaxCloudSDK.setCameraImage(BitmapFactory.decodeFile("stubs/server/files/marker_5.png"));
		CVSsplashActivity scan = scan();
		Intent next = next(scan);
		assertEquals(CVSARdown.class.getName(), next.getComponent().getClassName());
		assertEquals("rc1003", next.getStringExtra("cvs_channel"));
		assertEquals(31, next.getIntExtra("cvs_arid", 0));
		// Once the match has opened the AR screen, the preview's child is gone from cvs_view.
		assertEquals(0, ((ViewGroup) scan.findViewById(R.id.cvs_view)).getChildCount());
		scan.findViewById(R.id.cvs_splash_fanhui).performClick();
		assertEquals(RealmaxMain.class.getName(), next(scan).getComponent().getClassName());

		// the scene opens in CVSarelView, whose button scans again
		Activity down = Robolectric.buildActivity(CVSARdown.class, next).setup().get();
		// CVSARdown is waited on until it finishes; the Intent it started is then used to build
		// the viewer.
		waitFor(down::isFinishing);
		CVSarelView viewer = Robolectric.buildActivity(CVSarelView.class, next(down)).setup().get();
		// a route without coordinates from the scene opens nothing
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		// The EDITOR JavaScript interface is added after setup, so the test waits for it before
		// calling sendRoute on it directly.
		waitFor(() -> shadowOf(web).getJavascriptInterface("EDITOR") != null);
		((CVSarelView.newTY) shadowOf(web).getJavascriptInterface("EDITOR")).sendRoute("{\"longtitude\":\"\",\"latitude\":\"\"}");
		assertNull(shadowOf(viewer).getNextStartedActivity());
		viewer.findViewById(R.id.cvs_start_again).performClick();
		assertTrue(viewer.isFinishing());
		assertEquals(CVSsplashActivity.class.getName(), next(viewer).getComponent().getClassName());
	}

	@Test
	public void cloudScanLetsTheCameraGoWhileAwayAndMatchesAgainOnReturn() throws Exception {
		ActivityController<CVSsplashActivity> controller = Robolectric.buildActivity(CVSsplashActivity.class,
				new Intent(app(), CVSsplashActivity.class)).setup();
		CVSsplashActivity scan = controller.get();
		// left with the home key: no preview and no match in the background
		controller.pause();
		assertEquals(0, ((ViewGroup) scan.findViewById(R.id.cvs_view)).getChildCount());
		RealmaxCloudSDK.setCameraImage(BitmapFactory.decodeFile("stubs/server/files/marker_5.png"));
		// Real time passes here because matching may run off the main thread; idling the main
		// looper then runs anything that was posted, and still no screen may start.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(scan).peekNextStartedActivity());

		// back on the scan, and back again from the AR screen that its match opened
		controller.resume();
		assertEquals(CVSARdown.class.getName(), next(scan).getComponent().getClassName());
		// A second pause and resume matches again, so each return to the screen starts a new match
		// rather than reusing the first one.
		controller.pause().resume();
		assertEquals(CVSARdown.class.getName(), next(scan).getComponent().getClassName());
	}

	@Test
	public void backArrowOfTheCloudScanOpensTheNativeARScreen() {
		CVSsplashActivity scan = scan();
		scan.findViewById(R.id.cvs_splash_fanhui).performClick();
		assertTrue(scan.isFinishing());
		assertEquals(RealmaxMain.class.getName(), next(scan).getComponent().getClassName());
	}

	@Test
	public void qrCodeOpensItsChannelThroughTheLinkEntry() throws Exception {
		// The QR picture is fetched from the test server and decoded before CaptureActivity is
		// built.
		try (InputStream png = new URL(server().base() + "qrcode/rc1003.png").openStream()) {
			CaptureActivity.setCameraImage(BitmapFactory.decodeStream(png));
		}
		// as the home menu opens it
		Activity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(app(), CaptureActivity.class)).setup().get();
		waitFor(capture::isFinishing);
		Intent link = next(capture);
		assertEquals("realcast://openChannel?channelId=rc1003", link.getDataString());

		// Resolving the link through the package manager checks that the manifest routes realcast
		// links to SplashActivity.
		ResolveInfo entry = app().getPackageManager().resolveActivity(link, 0);
		assertEquals(SplashActivity.class.getName(), entry.activityInfo.name);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
		Intent next = next(splash);
		assertEquals(ARDownActivity3.class.getName(), next.getComponent().getClassName());
		assertEquals(3, ((RecommdBean) next.getSerializableExtra("channel_info")).channelId.intValue());
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The cloud scan, as the chooser's scan button opens it */
	private static CVSsplashActivity scan() {
		return Robolectric.buildActivity(CVSsplashActivity.class, new Intent(app(), CVSsplashActivity.class))
				.setup().get();
	}

	/** The next screen that this one opens */
	private static Intent next(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}
}
