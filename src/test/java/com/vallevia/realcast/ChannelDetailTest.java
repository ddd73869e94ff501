/*
 * Exercises the channel detail screen reached from the signed-in user's lists: its fields, the
 * like, save and share buttons, entry to the download screen, the home-channel row, markers, the
 * privacy switch, the save limit and cache clearing. ScreenTest helpers sign users in, open
 * screens and rows, and read toasts. channel() reads a channel from the stub server's store by id.
 * Network effects are checked both on screen and in that store, usually after waitFor, because the
 * requests finish asynchronously.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.vallevia.realcast.Pinerest.MarkersActivity;
import com.vallevia.realcast.bean.PicsBean;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.other.DistingGuishShowActivity;
import com.vallevia.realcast.other.HadChannelActivity;
import com.vallevia.realcast.other.SaveChannelActivity;
import com.vallevia.realcast.other.SettingActivity;
import com.vallevia.realcast.util.UIUtils;

/** Issue 8, jobs 1-3: channel detail, home channel, markers; and the rules they rest on. */
public class ChannelDetailTest extends ScreenTest {

	/** Alice opens her own channel City Museum from "my channels". */
	private ChannelNameActivity aliceMuseum() {
		signIn(ALICE);
		// The detail screen is reached the way a user reaches it, by tapping the named row in the
		// own-channels list.
		return detail(open(HadChannelActivity.class), R.id.me_had_lv, "City Museum");
	}

	private static JSONObject channel(int id) {
		// Channels sit in id order from 1, so id 2 is at index 1.
		return store().optJSONArray("channels").optJSONObject(id - 1);
	}

	@Test
	public void detailShowsTheChannelAndLikesSavesSharesAndOpensIt() throws Exception {
		ChannelNameActivity d = aliceMuseum();
		assertEquals("City Museum", text(d, R.id.login_title_title2));
		assertEquals("Alice", text(d, R.id.channel_name_author_tv));
		assertEquals("520", text(d, R.id.channel_name_look_tv));
		assertEquals(text(R.string.channel_name_nosimi), text(d, R.id.channel_name_private_tv));
		// The cache shows 0M because nothing of this channel has been downloaded into this test's
		// storage folder.
		assertEquals("0M", text(d, R.id.channel_name_clear_cache_tv));
		ViewGroup tags = (ViewGroup) ((LinearLayout) d.findViewById(R.id.channel_name_label_container)).getChildAt(0);
		assertEquals("Travel", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("Art", ((TextView) tags.getChildAt(1)).getText().toString());

		d.findViewById(R.id.channel_name_like).performClick();
		// A like raises the channel's praise on the server to 26 and the screen shows it; a second
		// tap is refused locally with had_praised.
		waitFor(() -> channel(2).optInt("praise") == 26);
		assertEquals("26", text(d, R.id.channel_name_like_tv));
		d.findViewById(R.id.channel_name_like).performClick();
		assertEquals(text(R.string.had_praised), toast());

		d.findViewById(R.id.channel_name_favoritechannel).performClick();
		waitFor(() -> text(R.string.save_success).equals(toast()));
		assertTrue(saved(1, 2));
		d.findViewById(R.id.channel_name_favoritechannel).performClick();
		assertEquals(text(R.string.had_saved), toast());

		d.findViewById(R.id.login_title_right_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// Choosing the first share target records a post whose url carries the channel number
		// rc1002.
		assertTrue(UMSocialService.getPosts().get(UMSocialService.getPosts().size() - 1).getString("url").contains("rc1002"));

		d.findViewById(R.id.channel_name_openchannel).performClick();
		Intent enter = started(d);
		assertEquals(ARDownActivity1.class.getName(), enter.getComponent().getClassName());
		assertEquals("rc1002", ((RecommdBean) enter.getSerializableExtra("channel_info")).ChannelNumber);
	}

	@Test
	public void homeChannelRowFeedsSettingsAndTheStart() throws Exception {
		signIn(ALICE);
		ChannelNameActivity d = detail(open(SaveChannelActivity.class), R.id.me_save_lv, "Dinosaur Park");
		// The home switch in settings stays disabled until a home channel is chosen.
		assertFalse(open(SettingActivity.class).findViewById(R.id.switch_button).isEnabled());

		// The home row makes this channel the home channel; the switch is then enabled and
		// checked, and its enter row starts rc1003.
		d.findViewById(R.id.home_channel_rl).performClick();
		assertEquals(text(R.string.channel_is_home), toast());
		SettingActivity settings = open(SettingActivity.class);
		CompoundButton homeSwitch = (CompoundButton) settings.findViewById(R.id.switch_button);
		assertTrue(homeSwitch.isEnabled() && homeSwitch.isChecked());
		settings.findViewById(R.id.enter_channel_tv).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals("rc1003", ((RecommdBean) started(settings).getSerializableExtra("channel_info")).ChannelNumber);

		SplashActivity splash = open(SplashActivity.class);
		// Idling two seconds lets the splash screen hand over; with a home channel set it starts
		// ARDownActivity3 with dev 1.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = started(splash);
		assertEquals(ARDownActivity3.class.getName(), home.getComponent().getClassName());
		assertEquals(1, ((RecommdBean) home.getSerializableExtra("channel_info")).dev.intValue());

		// A second tap on the home row clears the home channel, and the switch is disabled again.
		d.findViewById(R.id.home_channel_rl).performClick();
		assertEquals(text(R.string.no_set_homechannel), toast());
		assertFalse(open(SettingActivity.class).findViewById(R.id.switch_button).isEnabled());
	}

	@Test
	public void markersShowInTwoColumnsAndOpenTheTappedPicture() {
		ChannelNameActivity d = aliceMuseum();
		d.findViewById(R.id.channel_name_channelmaker).performClick();
		MarkersActivity markers = open(MarkersActivity.class, started(d));
		// Markers load asynchronously; the first distinguish_dis view appearing means the list is
		// filled.
		waitFor(() -> markers.findViewById(R.id.distinguish_dis) != null);
		assertEquals(View.GONE, markers.findViewById(R.id.marker_no_channel).getVisibility());
		// The list's first row holds the two columns as its children.
		ViewGroup columns = (ViewGroup) ((ViewGroup) ((ViewGroup) markers.findViewById(R.id.list)).getChildAt(0)).getChildAt(0);
		assertEquals(2, columns.getChildCount());
		View second = ((ViewGroup) columns.getChildAt(1)).getChildAt(0);
		assertEquals("Museum ticket", ((TextView) second.findViewById(R.id.distinguish_dis)).getText().toString());

		// Tapping the picture in the second column hands over the whole list of two pictures, and
		// the gallery opens at index 1.
		second.performClick();
		Intent show = started(markers);
		assertEquals(2, ((ArrayList<?>) show.getSerializableExtra("listdata")).size());
		DistingGuishShowActivity pictures = open(DistingGuishShowActivity.class, show);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.gallery_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Museum ticket", ((PicsBean) ((ArrayList<?>) show.getSerializableExtra("listdata")).get(1)).title);
	}

	@Test
	public void offlineMarkersAreTheChannelsOwnCache() throws Exception {
		String[] first = { "Museum poster", "Dinosaur card" };
		// Opens each channel's markers online and waits until a cache file under cachesfile holds
		// its first title, so both channels are cached before going offline.
		for (int id = 2; id <= 3; id++) {
			String name = first[id - 2];
			open(MarkersActivity.class, new Intent().putExtra("channel_info", bean(id)));
			waitFor(() -> {
				File[] cached = new File(UIUtils.SavePath + "cachesfile").listFiles();
				return cached != null && Arrays.stream(cached).anyMatch(f -> Utils.file2String(f, "utf-8").contains(name));
			});
		}
		ChannelOpenTest.network(false);
		// Offline, channel 2 must show its own cached markers, not those cached last for channel
		// 3.
		MarkersActivity offline = open(MarkersActivity.class, new Intent().putExtra("channel_info", bean(2)));
		waitFor(() -> offline.findViewById(R.id.distinguish_dis) != null);
		assertEquals("Museum poster", ((TextView) offline.findViewById(R.id.distinguish_dis)).getText().toString());
	}

	@Test
	public void privateChannelMarkersAndSwitchAreTheAuthorsOnly() throws Exception {
		ChannelNameActivity own = aliceMuseum();
		// The author's tap makes the channel private on the server (private = 1), and the author
		// can still open its markers.
		own.findViewById(R.id.channel_name_private).performClick();
		waitFor(() -> text(own, R.id.channel_name_private_tv).equals(text(R.string.channel_name_simi)));
		assertEquals(1, channel(2).getInt("private"));
		own.findViewById(R.id.channel_name_channelmaker).performClick();
		MarkersActivity markers = open(MarkersActivity.class, started(own));
		waitFor(() -> markers.findViewById(R.id.distinguish_dis) != null);

		// Another user who saved the channel gets no_power on the switch and channel_private on
		// markers and share, starts nothing, and the channel stays private.
		signIn(BOB);
		ChannelNameActivity other = detail(open(SaveChannelActivity.class), R.id.me_save_lv, "City Museum");
		other.findViewById(R.id.channel_name_private).performClick();
		assertEquals(text(R.string.no_power), toast());
		other.findViewById(R.id.channel_name_channelmaker).performClick();
		assertEquals(text(R.string.channel_private), toast());
		other.findViewById(R.id.login_title_right_share).performClick();
		assertEquals(text(R.string.channel_private), toast());
		assertNull(started(other));
		assertEquals(1, channel(2).getInt("private"));
	}

	@Test
	public void noMoreThanAHundredSavedChannels() throws Exception {
		ChannelNameActivity d = aliceMuseum();
		SaveChannelDao saved = new SaveChannelDao(d);
		// Fills the local saved list with 100 channels, ids 100 to 199, so one more save is
		// refused with had_enough and nothing reaches the server.
		for (int i = 100; i < 200; i++) {
			RecommdBean b = new RecommdBean();
			b.channelId = i;
			saved.insertData(b);
		}
		d.findViewById(R.id.channel_name_favoritechannel).performClick();
		assertEquals(text(R.string.had_enough), toast());
		assertFalse(saved(1, 2));
	}

	@Test
	public void clearingTheCacheDeletesOnlyThisChannelsFolder() throws Exception {
		File mine = new File(UIUtils.SavePath + "channel/rc1002/scene");
		File other = new File(UIUtils.SavePath + "channel/rc1003/scene");
		// Two 300000-byte scene files, one for this channel and one for rc1003, make the cache
		// non-zero; clearing must delete only rc1002's folder and leave rc1003's file.
		for (File f : new File[] { mine, other }) {
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[300000]);
			}
		}
		ChannelNameActivity d = aliceMuseum();
		assertFalse("0M".equals(text(d, R.id.channel_name_clear_cache_tv)));
		d.findViewById(R.id.channel_name_clear_cache).performClick();
		confirm();
		assertEquals("0M", text(d, R.id.channel_name_clear_cache_tv));
		assertEquals(text(R.string.clear_success), toast());
		assertFalse(mine.getParentFile().exists());
		assertTrue(other.exists());
	}

	@Test
	public void aClearedChannelIsDownloadedAgain() {
		// Online, the first entry downloads the scene; after clearing, entering again must
		// download it anew, so tracking.xml is next to the scene handed to the viewer.
		ChannelOpenTest.network(true);
		ChannelNameActivity d = aliceMuseum();
		enter(d);
		d.findViewById(R.id.channel_name_clear_cache).performClick();
		confirm();
		assertTrue(new File(enter(d).getParentFile(), "tracking.xml").exists());
	}

	/** Opens the channel from the detail screen; the scene that the viewer is handed. */
	private static File enter(ChannelNameActivity d) {
		d.findViewById(R.id.channel_name_openchannel).performClick();
		ARDownActivity1 down = open(ARDownActivity1.class, started(d));
		// The download screen finishes once it has started the viewer, so its last started Intent
		// carries the scene in the AREL_SCENE extra.
		waitFor(down::isFinishing);
		return (File) started(down).getSerializableExtra(d.getPackageName() + ".AREL_SCENE");
	}
}
