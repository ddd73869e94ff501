package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.util.UIUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Opening a channel from a realcast:// link (job 2) and starting into the home channel (job 3). */
public class SplashActivityTest extends AppTest {
	/** Seed channels: dev 0, dev 1 and a tianyan channel */
	private static final String DEV0 = "rc1002", DEV1 = "rc1003", TY = "ty0001";

	/** Starts the splash with a realcast link for the channel id. */
	private static SplashActivity link(String id) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("realcast://openChannel?channelId=" + id));
		return Robolectric.buildActivity(SplashActivity.class, view).setup().get();
	}

	/** Waits for the splash to open a screen and checks which one and for which channel. */
	private RecommdBean opened(SplashActivity splash, Class<?> screen) {
		// The next screen appears only after the channel lookup, so it is waited for and then
		// consumed; the splash must also have finished itself.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return (RecommdBean) next.getSerializableExtra("channel_info");
	}

	@Test
	public void linkOpensChannelByDev() {
		assertEquals(Integer.valueOf(0), opened(link(DEV0), ARDownActivity1.class).dev);
		RecommdBean bean = opened(link(DEV1), ARDownActivity3.class);
		assertEquals(DEV1, bean.ChannelNumber);
		assertEquals(Integer.valueOf(1), bean.dev);
	}

	@Test
	public void tyLinkOpensDirectly() {
		SplashActivity splash = link(TY);
		assertEquals(TY, opened(splash, ARDownActivity2.class).ChannelNumber);
	}

	@Test
	public void unknownLinkShowsChannelNotExists() {
		SplashActivity splash = link("nosuchchannel");
		// The toast is waited on because the lookup answers later; no started screen and a splash
		// still open show that nothing else happened.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(splash.getString(R.string.channel_not_exists), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	/** Launches as the launcher with the home channel set, and lets the splash delay pass. */
	private static SplashActivity home(String id, int dev) {
		// commit() writes the home-channel preferences synchronously, before the splash is built.
		UIUtils.getContext().getSharedPreferences("home_channel", 0).edit().putString("HomeChannelNum", id)
				.putBoolean("Home_isOpen", true).putInt("Home_dev", dev).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(UIUtils.getContext(), SplashActivity.class);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Idling the main looper for a second lets the splash's delayed step run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return splash;
	}

	@Test
	public void startsIntoHomeChannel() {
		assertEquals(DEV1, opened(home(DEV1, 1), ARDownActivity3.class).ChannelNumber);
	}

	@Test
	public void startsIntoTyHomeChannel() {
		// The TY channel goes to ARDownActivity2 even with Home_dev 0, unlike the dev 0 link,
		// which goes to ARDownActivity1.
		assertEquals(TY, opened(home(TY, 0), ARDownActivity2.class).ChannelNumber);
	}
}
