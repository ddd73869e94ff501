/*
 * Tests the discover screen and the three list screens its "more" links open, against the stub
 * server. The likes tests post likes as another user before the app's own like, so each reply must
 * carry the server's count rather than the card's count plus one. One test holds the server's
 * monitor so a like reply arrives only after the card's view has been recycled onto another
 * channel. The list screens are also driven through pull-to-refresh, a channel the server cannot
 * read, and a network that is down.
 */
package com.vallevia.realcast.fragment;

import static com.vallevia.realcast.main.HomeTest.card;
import static com.vallevia.realcast.main.HomeTest.home;
import static com.vallevia.realcast.main.HomeTest.icon;
import static com.vallevia.realcast.main.HomeTest.post;
import static com.vallevia.realcast.main.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.vallevia.realcast.ARDownActivity3;
import com.vallevia.realcast.AppTest;
import com.vallevia.realcast.ChannelOpenTest;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.other.HotChannelActivity;
import com.vallevia.realcast.other.MostAddChannelActivity;
import com.vallevia.realcast.other.MostUpdateChannelActivity;
import com.vallevia.realcast.other.SearchActivity;
import com.vallevia.realcast.util.ServerUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.TestStore;

/**
 * Discover (Foundfragment, opened from the home screen with no extras) and the hot, newest and
 * updated list screens that its "more" links open.
 */
public class DiscoverTest extends AppTest {

	@Test
	public void discoverShowsHotNewestAndUpdatedChannelsAndItsLinks() {
		Foundfragment found = Robolectric.buildActivity(Foundfragment.class).setup().get();
		RecyclerView hot = (RecyclerView) found.findViewById(R.id.found_recyclerview_horizontal1);
		RecyclerView add = (RecyclerView) found.findViewById(R.id.found_recyclerview_horizontal2);
		RecyclerView update = (RecyclerView) found.findViewById(R.id.found_recyclerview_horizontal3);
		// The lists are looked up before the wait, but their counts and titles are read only after
		// the loading animation is gone.
		waitFor(() -> found.findViewById(R.id.found_loading_anim2).getVisibility() == View.GONE);
		// All seven server channels appear in the hot list. Each list has its own order, so each
		// starts with a different card.
		assertEquals(7, hot.getAdapter().getItemCount());
		assertEquals("most viewed", "Dinosaur Park", text(hot.getChildAt(0), R.id.recylerview_title));
		assertEquals("newest", "Future Cinema", text(add.getChildAt(0), R.id.recylerview_title));
		assertEquals("last changed", "Tianyan Experience", text(update.getChildAt(0), R.id.recylerview_title));

		// a like in one list shows on the same channel's card in another
		card(hot, "Dinosaur Park").findViewById(R.id.goodnum_iv).performClick();
		// The server had 40 likes. After the hot card's like, the same channel's card in the
		// updated list shows 41 with the clicked heart.
		waitFor(() -> "41".equals(text(card(update, "Dinosaur Park"), R.id.goodnum_tv)));
		assertEquals(R.drawable.main_click_xin, icon(card(update, "Dinosaur Park"), R.id.goodnum_iv));

		// links[i] and targets[i] are parallel. getNextStartedActivity takes each started Intent
		// off the queue, so every click is checked against the start it made alone.
		int[] links = { R.id.found_pic, R.id.found_hot_channel, R.id.found_new_more_channel, R.id.found_update_more_channel };
		Class<?>[] targets = { SearchActivity.class, HotChannelActivity.class, MostAddChannelActivity.class,
				MostUpdateChannelActivity.class };
		for (int i = 0; i < links.length; i++) {
			found.findViewById(links[i]).performClick();
			assertEquals(targets[i].getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void twoLikesInFlightInEachListEachTakeTheirOwnServerCount() throws Exception {
		Foundfragment found = Robolectric.buildActivity(Foundfragment.class).setup().get();
		waitFor(() -> found.findViewById(R.id.found_loading_anim2).getVisibility() == View.GONE);
		// hot, newest and updated lists, and two channels liked at once in each
		int[] lists = { R.id.found_recyclerview_horizontal1, R.id.found_recyclerview_horizontal2,
				R.id.found_recyclerview_horizontal3 };
		String[][] names = { { "Dinosaur Park", "City Museum" }, { "Future Cinema", "Night Market" },
				{ "Tianyan Experience", "Space Station" } };
		// ids[i] holds the channel ids of names[i] in the same order, so the outside posts raise
		// the counts of the very channels clicked.
		int[][] ids = { { 3, 2 }, { 7, 6 }, { 1, 5 } };
		// seed counts 40, 25; 1, 7; 12, 18: plus one from someone else meanwhile, plus this like
		String[][] counts = { { "42", "27" }, { "3", "9" }, { "14", "20" } };
		for (int i = 0; i < lists.length; i++) {
			RecyclerView list = (RecyclerView) found.findViewById(lists[i]);
			View a = card(list, names[i][0]);
			View b = card(list, names[i][1]);
			// Each outside like lands before the app's like, so each reply carries the seed plus
			// two, e.g. 40 to 42.
			post(ServerUrl.REQUEST_GOODCHANNEL, "channelId=" + ids[i][0] + "&hit=1");
			post(ServerUrl.REQUEST_GOODCHANNEL, "channelId=" + ids[i][1] + "&hit=1");
			a.findViewById(R.id.goodnum_iv).performClick();
			b.findViewById(R.id.goodnum_iv).performClick();
			// The row is copied into c because a lambda may only capture effectively final locals,
			// and i changes each loop.
			String[] c = counts[i];
			// Both cards must end on their own count, so a reply is never written onto the card of
			// the other like in flight.
			waitFor(() -> c[0].equals(text(a, R.id.goodnum_tv)) && c[1].equals(text(b, R.id.goodnum_tv)));
		}
	}

	@Test
	public void aLateLikeReplyLeavesTheCountOfTheChannelThatItsRecycledCardNowShows() throws Exception {
		Foundfragment found = Robolectric.buildActivity(Foundfragment.class).setup().get();
		waitFor(() -> found.findViewById(R.id.found_loading_anim2).getVisibility() == View.GONE);
		// hot, newest and updated lists here, and a home category (MainAdapter)
		View[] cards = { card(found.findViewById(R.id.found_recyclerview_horizontal1), "Dinosaur Park"),
				card(found.findViewById(R.id.found_recyclerview_horizontal2), "Future Cinema"),
				card(found.findViewById(R.id.found_recyclerview_horizontal3), "Tianyan Experience"),
				card(home().findViewById(R.id.main_listview), "City Museum") };
		// ids[i] is the channel on cards[i], and counts[i] is its seed plus two.
		int[] ids = { 3, 7, 1, 2 };
		// seed counts 40, 1, 12, 25: plus one from someone else meanwhile, plus this like
		int[] counts = { 42, 3, 14, 27 };
		for (int i = 0; i < cards.length; i++) {
			View a = cards[i];
			// card() climbs to the direct child of a RecyclerView, so this cast holds for the home
			// card too.
			RecyclerView list = (RecyclerView) a.getParent();
			String name = text(a, R.id.recylerview_title);
			int id = ids[i], count = counts[i];
			post(ServerUrl.REQUEST_GOODCHANNEL, "channelId=" + id + "&hit=1");
			String shown;
			// the reply waits while the card changes (its holder goes to the pool) and another card
			// changes (it takes that holder)
			synchronized (server()) {
				a.findViewById(R.id.goodnum_iv).performClick();
				// Changing the card's own position makes the adapter rebind it, and the wait below
				// holds until the old view has been detached.
				int at = list.getChildAdapterPosition(a);
				list.getAdapter().notifyItemChanged(at);
				waitFor(() -> a.getParent() == null);
				// Changing another position (1 when the card was at 0, else 0) makes the list take
				// the pooled view for that item. The same view object then shows a different
				// channel.
				list.getAdapter().notifyItemChanged(at == 0 ? 1 : 0);
				waitFor(() -> a.getParent() == list && !name.equals(text(a, R.id.recylerview_title)));
				// shown is the count of the channel the view now shows, read while the like reply
				// is still held back.
				shown = text(a, R.id.goodnum_tv);
			}
			// The lock is released first. Waiting for the local praise to reach count proves the
			// reply was handled, and the recycled view must still show the other channel's count.
			waitFor(() -> new GoodChannelDao(found).queryBean(id).praise == count);
			assertEquals(shown, text(a, R.id.goodnum_tv));
		}
	}

	@Test
	public void listScreensShowTheirOrderReloadOnPullAndOpenTheirRows() throws Exception {
		// Each row holds the screen class, list id, swipe layout id and expected first title. The
		// casts below rely on this order.
		Object[][] screens = { { HotChannelActivity.class, R.id.hot_lv, R.id.hot_swipe_container, "Dinosaur Park" },
				{ MostAddChannelActivity.class, R.id.most_add_lv, R.id.most_add_swipe_container, "Future Cinema" },
				{ MostUpdateChannelActivity.class, R.id.most_update_lv, R.id.most_update_swipe_container,
						"Tianyan Experience" } };
		for (Object[] s : screens) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			ListView list = (ListView) a.findViewById((Integer) s[1]);
			// Both a count of 7 and a laid-out child are needed, since rows are later clicked
			// through getChildAt.
			waitFor(() -> list.getAdapter().getCount() == 7 && list.getChildCount() > 0);
			RecommdBean first = (RecommdBean) list.getAdapter().getItem(0);
			assertEquals(s[3], first.title);

			// the server's count changes; pulling reloads page 1 in place of the rows
			post(ServerUrl.REQUEST_GOODCHANNEL, "channelId=" + first.channelId + "&hit=1");
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById((Integer) s[2]);
			// setRefreshing(true) does not call the listener, so the screen's onRefresh is called
			// by hand, as a pull would.
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
			// Refresh ends when the spinner stops. Page 1 must replace the rows, so there are
			// still 7 and not 14, and the first row carries the outside like.
			waitFor(() -> !swipe.isRefreshing());
			assertEquals(7, list.getAdapter().getCount());
			assertEquals(first.praise + 1, (int) ((RecommdBean) list.getAdapter().getItem(0)).praise);

			// The row's open button goes to the detail screen with that row's bean.
			list.getChildAt(0).findViewById(R.id.search_channel_open).performClick();
			Intent detail = shadowOf(a).getNextStartedActivity();
			assertEquals(ChannelNameActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(s[3], ((RecommdBean) detail.getSerializableExtra("recommdbean")).title);
		}
		// a row opens its channel: Dinosaur Park (dev 1) in the AR viewer of ARDownActivity3
		HotChannelActivity hot = Robolectric.buildActivity(HotChannelActivity.class).setup().get();
		ListView list = (ListView) hot.findViewById(R.id.hot_lv);
		waitFor(() -> list.getAdapter().getCount() == 7 && list.getChildCount() > 0);
		// A tap on the row itself, not its button, opens the channel in ARDownActivity3.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(hot).getNextStartedActivity();
		assertEquals(ARDownActivity3.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void aChannelThatCannotBeReadIsSkippedAndTheRestOfItsPageShows() throws Exception {
		TestStore.blankPraise(5); // Space Station, third in each order
		Foundfragment found = Robolectric.buildActivity(Foundfragment.class).setup().get();
		waitFor(() -> found.findViewById(R.id.found_loading_anim2).getVisibility() == View.GONE);
		for (int list : new int[] { R.id.found_recyclerview_horizontal1, R.id.found_recyclerview_horizontal2,
				R.id.found_recyclerview_horizontal3 }) {
			// The unreadable channel is dropped, so each discover list and each list screen below
			// holds 6 of the 7 channels.
			assertEquals(6, ((RecyclerView) found.findViewById(list)).getAdapter().getItemCount());
		}
		Object[][] screens = { { HotChannelActivity.class, R.id.hot_lv }, { MostAddChannelActivity.class, R.id.most_add_lv },
				{ MostUpdateChannelActivity.class, R.id.most_update_lv } };
		for (Object[] s : screens) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			ListView list = (ListView) a.findViewById((Integer) s[1]);
			waitFor(() -> list.getAdapter().getCount() == 6);
		}
	}

	@Test
	public void listScreensStopLoadingWhenTheNetworkIsDown() {
		// With no network, each list screen must hide its loading view and toast
		// network_not_avaliable rather than stay loading.
		ChannelOpenTest.network(false);
		Object[][] screens = { { HotChannelActivity.class, R.id.hot_loading, R.id.hot_swipe_container },
				{ MostAddChannelActivity.class, R.id.most_add_loading, R.id.most_add_swipe_container },
				{ MostUpdateChannelActivity.class, R.id.most_update_loading, R.id.most_update_swipe_container } };
		for (Object[] s : screens) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			waitFor(() -> a.findViewById((Integer) s[1]).getVisibility() == View.GONE);
			assertEquals(a.getString(R.string.network_not_avaliable), ShadowToast.getTextOfLatestToast());

			// a pull fails the same way, and its spinner stops
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById((Integer) s[2]);
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) a).onRefresh();
			waitFor(() -> !swipe.isRefreshing());
		}
	}
}
