/*
 * Tests the home screen as opened from the chooser, and holds static helpers the other screen
 * tests share. home() opens the screen; card finds a channel card by title; text and icon read a
 * card's views; post sends a request as another user; serverChannel and saved read the stub
 * server's JSON. Cards are always found by waiting, because the lists fill only after network
 * replies. Likes, saves and views are checked both on the server's data and in the local DAOs.
 */
package com.vallevia.realcast.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.vallevia.realcast.ARDownActivity1;
import com.vallevia.realcast.AppTest;
import com.vallevia.realcast.ChooseActivity;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.bean.TotalBean;
import com.vallevia.realcast.cycleviewpager.CycleViewPager;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.LookAcountChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.PrivateStateDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.fragment.Foundfragment;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.other.LoginActivity;
import com.vallevia.realcast.other.SearchActivity;
import com.vallevia.realcast.realmax.CVSsplashActivity;
import com.vallevia.realcast.view.MergeImageAndTv;
import com.zbar.lib.CaptureActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.TestStore;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen (MainActivity) as the chooser's "browse" button opens it.
 */
public class HomeTest extends AppTest {

	/** Opens the chooser, waits for its two lists and presses "browse"; the home screen from its Intent. */
	public static MainActivity home() {
		ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		Intent[] sent = new Intent[1];
		// The chooser fills its lists after network replies, so the click is repeated until the
		// sent Intent carries all three carousel pictures and all three categories. sent is an
		// array so the lambda can hand the Intent out.
		waitFor(() -> {
			choose.findViewById(R.id.choose_btn_found).performClick();
			sent[0] = shadowOf(choose).getNextStartedActivity();
			return ((List<?>) sent[0].getSerializableExtra("mPicsDatas")).size() == 3
					&& ((List<?>) sent[0].getSerializableExtra("totalDatas")).size() == 3;
		});
		// The home screen is built from that exact Intent, so it gets the same extras a real start
		// gives it.
		return Robolectric.buildActivity(MainActivity.class, sent[0]).setup().get();
	}

	/** The card (RecyclerView item) whose title is title, found under root */
	public static View card(View root, String title) {
		View[] found = new View[1];
		// Waits until a title view with this text exists, keeping it in found for use after the
		// lambda.
		waitFor(() -> (found[0] = find(root, title)) != null);
		View v = found[0];
		// Climbs from the title until the parent is a RecyclerView. That view is the item root the
		// adapter binds, so lookups on it stay inside one card.
		while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String title) {
		// Searches depth-first, children in order, and the first match wins. With two cards of one
		// title, the earlier one in the tree is taken.
		if (v.getId() == R.id.recylerview_title && title.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), title);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	public static int icon(View card, int id) {
		// Answers the resource id the ImageView's drawable was created from, so icons are compared
		// with R.drawable constants.
		return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The server's channel with this id */
	public static JSONObject serverChannel(int id) throws Exception {
		// Parses all of the server's data and scans its channels for id. Answers null when no
		// channel has it.
		org.json.JSONArray channels = new JSONObject(server().data()).getJSONArray("channels");
		for (int i = 0; i < channels.length(); i++) {
			if (channels.getJSONObject(i).getInt("id") == id) {
				return channels.getJSONObject(i);
			}
		}
		return null;
	}

	/** Takes the network away */
	public static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app's connectivity checks see no network.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A POST to the server from outside the app (another user) */
	public static void post(String url, String body) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		// Reading the input stream sends the request and waits for the reply. HttpURLConnection
		// throws on an error status, so a refused post fails the test.
		c.getOutputStream().write(body.getBytes("UTF-8"));
		c.getInputStream().close();
	}

	@Test
	public void aChannelThatCannotBeReadIsLeftOutOfItsCategoriesOnly() throws Exception {
		TestStore.blankPraise(3); // Dinosaur Park, in Featured and Science
		List<?> categories = (List<?>) home().getIntent().getSerializableExtra("totalDatas");
		int[] sizes = { 2, 1, 2 }; // Science also leaves out Future Cinema, which needs a newer app
		// sizes[i] is the channel count of category i once the unreadable channel is dropped.
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], ((TotalBean) categories.get(i)).listDatas.size());
		}
	}

	@Test
	public void carouselOpensItsLinksAndCategoriesShowChannelCards() throws Exception {
		MainActivity home = home();
		View museum = card(home.findViewById(R.id.main_listview), "City Museum");
		// The card shows the server's counts, its two tags, and the plain save icon, since nothing
		// is saved locally.
		assertEquals("520", text(museum, R.id.looknum_tv));
		assertEquals("25", text(museum, R.id.goodnum_tv));
		assertEquals("Travel", text(museum, R.id.t1));
		assertEquals("Art", text(museum, R.id.t2));
		assertEquals(R.drawable.main_normal_save, icon(museum, R.id.save_iv));
		assertEquals(3, ((ListView) home.findViewById(R.id.main_listview)).getAdapter().getCount());

		CycleViewPager cycle = (CycleViewPager) home.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		ViewPager pager = (ViewPager) cycle.getView().findViewById(R.id.viewPager);
		// The help page opens WebViewActivity with the server's help address, passed under the
		// package name plus ".URL".
		page(pager, "Help and tips").performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server().base() + "page/help", web.getStringExtra(home.getPackageName() + ".URL"));

		// page() only looks at the pager's attached children, so the third page is made current
		// first.
		pager.setCurrentItem(2);
		page(pager, "Visit the City Museum").performClick();
		Intent[] channel = new Intent[1];
		// Opening the channel waits on a network reply, so the start is polled for. rc1002 is the
		// museum's channel number on the server.
		waitFor(() -> (channel[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(ARDownActivity1.class.getName(), channel[0].getComponent().getClassName());
		assertEquals("rc1002", ((RecommdBean) channel[0].getSerializableExtra("channel_info")).ChannelNumber);
	}

	private static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			MergeImageAndTv page = (MergeImageAndTv) pager.getChildAt(i);
			if (title.equals(page.getTv().getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page " + title);
	}

	@Test
	public void likeCountsOnceTakesTheServerCountAndNeedsTheNetwork() throws Exception {
		MainActivity home = home();
		View museum = card(home.findViewById(R.id.main_listview), "City Museum");
		// someone else likes it meanwhile: the server has 26
		post(com.vallevia.realcast.util.ServerUrl.REQUEST_GOODCHANNEL, "channelId=2&hit=1");
		// The outside post raises the server's count from 25 to 26 before the app likes.
		assertEquals(26, serverPraise(2));

		museum.findViewById(R.id.goodnum_iv).performClick();
		assertEquals(R.drawable.main_click_xin, icon(museum, R.id.goodnum_iv));
		// The card takes the reply's 27, not its own 25 plus one.
		waitFor(() -> "27".equals(text(museum, R.id.goodnum_tv)));
		museum.findViewById(R.id.goodnum_iv).performClick();
		// A second like is refused locally with had_praised, and the server stays at 27.
		assertEquals(home.getString(R.string.had_praised), ShadowToast.getTextOfLatestToast());
		assertEquals(27, serverPraise(2));

		// Offline, a like on another channel is refused at once: the toast shows, and the count 40
		// and the plain heart stay.
		networkOff();
		View park = card(home.findViewById(R.id.main_listview), "Dinosaur Park");
		park.findViewById(R.id.goodnum_iv).performClick();
		assertEquals(home.getString(R.string.no_internet_praise_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("40", text(park, R.id.goodnum_tv));
		assertEquals(R.drawable.main_normal_xin, icon(park, R.id.goodnum_iv));
	}

	@Test
	public void twoLikesInFlightEachTakeTheirOwnServerCount() throws Exception {
		MainActivity home = home();
		View museum = card(home.findViewById(R.id.main_listview), "City Museum");
		View park = card(home.findViewById(R.id.main_listview), "Dinosaur Park");
		// others like both meanwhile: the server has 26 and 41
		post(com.vallevia.realcast.util.ServerUrl.REQUEST_GOODCHANNEL, "channelId=2&hit=1");
		post(com.vallevia.realcast.util.ServerUrl.REQUEST_GOODCHANNEL, "channelId=3&hit=1");
		museum.findViewById(R.id.goodnum_iv).performClick();
		park.findViewById(R.id.goodnum_iv).performClick();
		// Seeds 25 and 40, plus one outside like and the app's like each, give 27 and 42. Each
		// card and each local row must get its own channel's count.
		waitFor(() -> "27".equals(text(museum, R.id.goodnum_tv)) && "42".equals(text(park, R.id.goodnum_tv)));
		assertEquals(27, (int) new GoodChannelDao(home).queryBean(2).praise);
		assertEquals(42, (int) new GoodChannelDao(home).queryBean(3).praise);
	}

	private static int serverPraise(int id) {
		try {
			return serverChannel(id).getInt("praise");
		} catch (Exception e) {
			// Wraps the checked exception so the helper can be used in assertions and lambdas.
			throw new AssertionError(e);
		}
	}

	@Test
	public void savingSignedInSavesOnTheServerToo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText("13800000001");
		((TextView) login.findViewById(R.id.login_password)).setText("alice123");
		login.findViewById(R.id.login_ok).performClick();
		SharedPreferences user = login.getSharedPreferences("user_info", 0);
		// Sign-in finishes after a server reply, so home is opened only once islogin is set.
		waitFor(() -> user.getBoolean("islogin", false));

		MainActivity home = home();
		View museum = card(home.findViewById(R.id.main_listview), "City Museum");
		museum.findViewById(R.id.save_iv).performClick();
		assertEquals(R.drawable.main_click_save, icon(museum, R.id.save_iv));
		RecommdBean bean = new RecommdBean();
		bean.channelId = 2;
		// The local save row is there at once. The server save follows and is signalled by the
		// save_success toast, after which it is found under user 1.
		assertTrue(new SaveChannelDao(home).checkIsExist(bean));
		waitFor(() -> home.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved(1, 2));
	}

	@Test
	public void signingInAfterHomeOpensLetsTheAuthorOpenHerPrivateChannel() {
		RecommdBean own = new RecommdBean();
		own.channelId = 2; // City Museum, Alice's, set private
		own.privateC = 1;
		// The private flag is seeded locally before home opens, so the tap made before sign-in is
		// refused with channel_private.
		new PrivateStateDao(RuntimeEnvironment.getApplication()).insertData(own);
		MainActivity home = home();
		View museum = card(home.findViewById(R.id.main_listview), "City Museum");
		museum.findViewById(R.id.recylerview_main).performClick();
		assertEquals(home.getString(R.string.channel_private), ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText("13800000001");
		((TextView) login.findViewById(R.id.login_password)).setText("alice123");
		login.findViewById(R.id.login_ok).performClick();
		// The home screen is not reopened: the same card must now open for the signed-in author.
		waitFor(login::isFinishing);
		museum.findViewById(R.id.recylerview_main).performClick();
		Intent[] open = new Intent[1];
		waitFor(() -> (open[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(ARDownActivity1.class.getName(), open[0].getComponent().getClassName());
	}

	/** Whether the server holds channel as a favourite of user */
	public static boolean saved(int user, int channel) {
		try {
			// Scans favorites for an entry with both this user and this channel. Any parse error
			// fails the test.
			org.json.JSONArray favorites = new JSONObject(server().data()).getJSONArray("favorites");
			for (int i = 0; i < favorites.length(); i++) {
				JSONObject f = favorites.getJSONObject(i);
				if (f.getInt("user") == user && f.getInt("channel") == channel) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void cardOpensItsChannelAndMoreOpensTheDetail() {
		MainActivity home = home();
		View museum = card(home.findViewById(R.id.main_listview), "City Museum");
		// more_rl opens the detail screen at once, while the card body opens the channel only
		// after a reply.
		museum.findViewById(R.id.more_rl).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ChannelNameActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("rc1002", ((RecommdBean) detail.getSerializableExtra("recommdbean")).ChannelNumber);

		museum.findViewById(R.id.recylerview_main).performClick();
		Intent[] open = new Intent[1];
		waitFor(() -> (open[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(ARDownActivity1.class.getName(), open[0].getComponent().getClassName());
		assertEquals("rc1002", ((RecommdBean) open[0].getSerializableExtra("channel_info")).ChannelNumber);
	}

	@Test
	public void menuOpensScanCloudScanAndDiscoverAndOneTapOnSearchOpensSearchOnce() {
		MainActivity home = home();
		Class<?>[] targets = { CaptureActivity.class, CVSsplashActivity.class, Foundfragment.class };
		// Menu item i must start targets[i]. The popup is opened anew for each item.
		for (int i = 0; i < targets.length; i++) {
			home.findViewById(R.id.main_menu).performClick();
			ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.poplistView);
			// The popup's list has not been laid out, so its item views are made before the click.
			shadowOf(menu).populateItems();
			shadowOf(menu).performItemClick(i);
			assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		View search = home.findViewById(R.id.search_channel);
		long t = SystemClock.uptimeMillis();
		// A down, move and up at one point and one time form a single tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			search.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		}
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Finding no second start shows the tap opened search only once.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void viewsMadeOfflineAreUploadedWhenTheNetworkComesBack() throws Exception {
		LookAcountChannelDao pending = new LookAcountChannelDao(RuntimeEnvironment.getApplication());
		// One pending row for channel 2 holding two entries, each counted as one view.
		pending.insertData(2, "1700000000,1700000050");
		MainActivity home = home();
		// The connectivity broadcast starts the upload of the pending views.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> pending.queryAll().isEmpty());
		// The server's 520 plus the two pending views gives 522, and the local copy takes that
		// count too.
		assertEquals(522, serverChannel(2).getInt("viewCount"));
		assertEquals(522, (int) new LookChannelDao(home).queryBean(2).viewCount);
	}
}
