/*
 * Checks the count, like and save rules of the channel cards on the discover screen. Each test
 * seeds the local DAOs before the screen opens, then reads or clicks cards found by title through
 * HomeTest's card, text and icon helpers. discover() returns only after the first load has ended,
 * so the lists already hold the server's channels.
 */
package com.vallevia.realcast.adapter;

import static com.vallevia.realcast.main.HomeTest.card;
import static com.vallevia.realcast.main.HomeTest.icon;
import static com.vallevia.realcast.main.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallevia.realcast.AppTest;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.GoodChannelDao;
import com.vallevia.realcast.db.LookChannelDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.fragment.Foundfragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the channel cards rest on, on the discover screen's cards.
 */
public class CardRulesTest extends AppTest {

	/**
	 * Builds a channel bean with just the fields the DAOs here use. The views and praise arguments
	 * seed the local counts, and title and ChannelNumber follow from id.
	 */
	private static RecommdBean bean(int id, int views, int praise) {
		RecommdBean b = new RecommdBean();
		b.channelId = id;
		b.viewCount = views;
		b.praise = praise;
		b.title = "channel " + id;
		b.ChannelNumber = "rc" + id;
		return b;
	}

	private static Foundfragment discover() {
		Foundfragment found = Robolectric.buildActivity(Foundfragment.class).setup().get();
		// Waits until the loading animation is gone, so no card is looked up before the server's
		// channels are bound.
		waitFor(() -> found.findViewById(R.id.found_loading_anim2).getVisibility() == View.GONE);
		return found;
	}

	@Test
	public void countsShowTheLargerOfLocalAndServerCappedAt9999() {
		Context app = RuntimeEnvironment.getApplication();
		new LookChannelDao(app).insertData(bean(3, 12000, 0)); // Dinosaur Park, server 890 views
		new LookChannelDao(app).insertData(bean(2, 100, 0)); // City Museum, server 520 views
		new GoodChannelDao(app).insertData(bean(2, 0, 30)); // City Museum, server 25 likes
		RecyclerView hot = (RecyclerView) discover().findViewById(R.id.found_recyclerview_horizontal1);
		View park = card(hot, "Dinosaur Park");
		View museum = card(hot, "City Museum");
		// The park's local 12000 views beat the server's 890, and 12000 is past 9999, so the text
		// is "9999+". No local like was seeded, so its likes are the server's 40. The local view
		// row alone turns the eye icon to clicked.
		assertEquals("9999+", text(park, R.id.looknum_tv));
		assertEquals(R.drawable.main_click_yan, icon(park, R.id.looknum_iv));
		assertEquals("40", text(park, R.id.goodnum_tv));
		// For the museum, the server's 520 beats the local 100 for views, while the local 30 beats
		// the server's 25 for likes. The local like row shows the clicked heart.
		assertEquals("520", text(museum, R.id.looknum_tv));
		assertEquals("30", text(museum, R.id.goodnum_tv));
		assertEquals(R.drawable.main_click_xin, icon(museum, R.id.goodnum_iv));
	}

	@Test
	public void tyChannelsAreNotSavedAndAtMost100AreSaved() {
		Context app = RuntimeEnvironment.getApplication();
		SaveChannelDao saves = new SaveChannelDao(app);
		for (int i = 0; i < 100; i++) {
			saves.insertData(bean(1000 + i, 0, 0));
		}
		Foundfragment found = discover();
		View tianyan = card((RecyclerView) found.findViewById(R.id.found_recyclerview_horizontal3), "Tianyan Experience");
		// One save is removed first, so the store holds 99. The refusal that follows then comes
		// from the channel itself, not from the cap.
		saves.deleteData("1000");
		tianyan.findViewById(R.id.save_iv).performClick();
		assertFalse(saves.checkIsExist(bean(1, 0, 0)));
		assertEquals(R.drawable.main_normal_save, icon(tianyan, R.id.save_iv));

		// With 100 saves again, a further save is refused with the had_enough toast and nothing is
		// written.
		saves.insertData(bean(1000, 0, 0));
		View park = card((RecyclerView) found.findViewById(R.id.found_recyclerview_horizontal1), "Dinosaur Park");
		park.findViewById(R.id.save_iv).performClick();
		assertEquals(found.getString(R.string.had_enough), ShadowToast.getTextOfLatestToast());
		assertFalse(saves.checkIsExist(bean(3, 0, 0)));

		// At 99 the save goes through, the icon turns to clicked and the store holds exactly 100
		// again.
		saves.deleteData("1000");
		park.findViewById(R.id.save_iv).performClick();
		assertTrue(saves.checkIsExist(bean(3, 0, 0)));
		assertEquals(R.drawable.main_click_save, icon(park, R.id.save_iv));
		assertEquals(100, saves.queryAll().size());
	}
}
