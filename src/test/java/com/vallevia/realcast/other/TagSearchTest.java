/*
 * Drives the tag list, one tag's channel screen and the search screen under Robolectric, checking
 * which rows and which empty or loading views end up shown for the test server's data. Each test
 * builds an activity with setup(), waits with the inherited waitFor until the asynchronous load
 * has settled, and then checks the list adapter or view visibility. A tag screen gets its tag as a
 * LabelBean read back as a Serializable extra under "label_info". tag() builds that extra
 * directly, and the first test takes it from the intent that the tag list starts.
 */
package com.vallevia.realcast.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.realcast.AppTest;
import com.vallevia.realcast.ChannelOpenTest;
import com.vallevia.realcast.R;
import com.vallevia.realcast.bean.LabelBean;
import com.vallevia.realcast.bean.RecommdBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.TestStore;

/**
 * Tags (LabelActivity, SameLabelChannelActivity) and search (SearchActivity).
 */
public class TagSearchTest extends AppTest {

	/**
	 * Reads from the adapter, not from the row views, so rows that are not laid out still count.
	 * It throws ClassCastException if the item at that position is not a RecommdBean.
	 */
	private static String title(ListView list, int position) {
		return ((RecommdBean) list.getAdapter().getItem(position)).title;
	}

	/** Opens the channels of a tag, as a row of the tag list does */
	private static SameLabelChannelActivity tag(int id, String name) {
		// Only labelId and name are set. setup() runs create, start and resume before get()
		// returns, so the screen's load has already begun.
		LabelBean label = new LabelBean();
		label.labelId = id;
		label.name = name;
		return Robolectric.buildActivity(SameLabelChannelActivity.class, new Intent().putExtra("label_info", label))
				.setup().get();
	}

	@Test
	public void tagListOpensTheChannelsOfATag() {
		LabelActivity labels = Robolectric.buildActivity(LabelActivity.class).setup().get();
		ListView list = (ListView) labels.findViewById(R.id.label_lv);
		// Child count is the number of row views laid out, which can differ from the adapter
		// count. The test expects exactly five rows placed.
		waitFor(() -> list.getChildCount() == 5);
		assertEquals("Science", ((TextView) list.getChildAt(1).findViewById(R.id.parent_tv)).getText().toString());
		// The row height must be 48dp in pixels. At density 1.5 that is Math.round(48 * 1.5) = 72;
		// at density 1 it is 48.
		assertEquals(Math.round(48 * labels.getResources().getDisplayMetrics().density), list.getChildAt(1).getHeight());
		// Position 1 and id 0 go to the list's OnItemClickListener as a tap on the second row
		// would. Robolectric records the started intent instead of launching the activity.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(labels).getNextStartedActivity();
		// The Science row carries labelId 2, the id the later tests pass as tag(2, "Science").
		assertEquals(2, (int) ((LabelBean) intent.getSerializableExtra("label_info")).labelId);

		// Reuses the recorded intent, so the extra reaches the channel screen through the same
		// Intent the tag list built.
		SameLabelChannelActivity tag = Robolectric.buildActivity(SameLabelChannelActivity.class, intent).setup().get();
		ListView channels = (ListView) tag.findViewById(R.id.samelabelchannel_lv);
		// Waits on the adapter count, since the three channels are checked by adapter position.
		waitFor(() -> channels.getAdapter().getCount() == 3);
		assertEquals("Space Station", title(channels, 0));
		assertEquals("Dinosaur Park", title(channels, 1));
		assertEquals("Tianyan Experience", title(channels, 2));
		// When channels are found, the not-found view must stay gone.
		assertEquals(View.GONE, tag.findViewById(R.id.samelabel_not_found_channel).getVisibility());
	}

	@Test
	public void aTagWithoutChannelsSaysNotFound() {
		// Id 99 is expected to have no channels in the server data.
		SameLabelChannelActivity tag = tag(99, "None");
		waitFor(() -> tag.findViewById(R.id.samelabel_not_found_channel).getVisibility() == View.VISIBLE);
		// The empty list is hidden, not just left empty, while the not-found view shows.
		assertEquals(View.GONE, tag.findViewById(R.id.samelabelchannel_lv).getVisibility());
	}

	@Test
	public void searchShowsMatchesKeepsThemAtTheEndAndSaysWhenNothingIsFound() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		EditText text = (EditText) search.findViewById(R.id.search_channel);
		// The query is started by clicking the search icon after the text is set.
		text.setText("park");
		search.findViewById(R.id.search_iv).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Dinosaur Park", title(list, 0));

		// a fling on the list stops with the last row shown: the next page is asked for, and it is empty
		list.smoothScrollBy(300, 100);
		// waitFor serves as a one-second pause here, because its condition turns true only as the
		// clock passes. Afterwards the single match must still be there and the list still shown.
		long end = System.currentTimeMillis() + 1000; // the empty page's answer
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());

		// A query with no match must show the not-found view and empty the adapter, so the earlier
		// "Dinosaur Park" row does not stay behind.
		text.setText("zzz");
		search.findViewById(R.id.search_iv).performClick();
		waitFor(() -> search.findViewById(R.id.search_not_found_channel).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aChannelThatCannotBeReadIsSkippedAndTheRestShow() throws Exception {
		// Channel 5 gets a null praise value that the app cannot read. Both screens are expected
		// to drop only that channel.
		TestStore.blankPraise(5); // Space Station, first of the Science tag and third of the search
		SameLabelChannelActivity tag = tag(2, "Science");
		ListView channels = (ListView) tag.findViewById(R.id.samelabelchannel_lv);
		// The Science tag listed three channels in the first test. With channel 5 skipped, two
		// remain.
		waitFor(() -> channels.getAdapter().getCount() == 2);

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.search_list);
		((EditText) search.findViewById(R.id.search_channel)).setText("rc100");
		search.findViewById(R.id.search_iv).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	@Test
	public void tagScreensStopLoadingWhenTheNetworkIsDown() {
		ChannelOpenTest.network(false);
		LabelActivity labels = Robolectric.buildActivity(LabelActivity.class).setup().get();
		// Passes once the loading view is gone. What the list shows is not checked.
		waitFor(() -> labels.findViewById(R.id.label_loading).getVisibility() == View.GONE);

		SameLabelChannelActivity tag = tag(2, "Science");
		// The tag screen must likewise end its loading view after a failed load.
		waitFor(() -> tag.findViewById(R.id.samelabelchannel_loading).getVisibility() == View.GONE);
	}
}
