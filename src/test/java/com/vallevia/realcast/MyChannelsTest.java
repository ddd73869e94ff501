/*
 * Covers the me screen and the saved, own and viewed channel lists, signed out and signed in,
 * checking each list against its local DAO and the stub server's store. opens() taps a row and
 * checks which screen was started, and count() reads a ListView adapter's size. Signing in starts
 * syncing, so tests wait for the DAO or the server to catch up before asserting.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.db.HadChannelDao;
import com.vallevia.realcast.db.LookRecordDao;
import com.vallevia.realcast.db.SaveChannelDao;
import com.vallevia.realcast.fragment.Mefragment;
import com.vallevia.realcast.other.AboutActivity;
import com.vallevia.realcast.other.HadChannelActivity;
import com.vallevia.realcast.other.LoginActivity;
import com.vallevia.realcast.other.LookChannelActivity;
import com.vallevia.realcast.other.RegistActivity;
import com.vallevia.realcast.other.SaveChannelActivity;
import com.vallevia.realcast.other.SettingActivity;
import com.vallevia.realcast.other.SuggestionActivity;
import com.vallevia.realcast.util.ServerUrl;

import stubserver.TestStore;

/** Issue 8, jobs 4-7: the "me" screen, saved, own and viewed channels; edit-mode delete. */
public class MyChannelsTest extends ScreenTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	private static void opens(Activity from, int row, Class<?> screen) {
		from.findViewById(row).performClick();
		assertEquals(screen.getName(), started(from).getComponent().getClassName());
	}

	private static int count(Activity screen, int list) {
		return ((ListView) screen.findViewById(list)).getAdapter().getCount();
	}

	@Test
	public void meRowsOpenTheirScreensAndSignedInSyncsTheSavedList() {
		Mefragment out = open(Mefragment.class);
		assertEquals(View.VISIBLE, out.findViewById(R.id.me_user_nologin_show).getVisibility());
		// Signed out, the login prompt shows and the signed-in part is hidden; every row still
		// opens its screen.
		assertEquals(View.GONE, out.findViewById(R.id.me_different_show).getVisibility());
		opens(out, R.id.me_click_login, LoginActivity.class);
		opens(out, R.id.me_free_regist, RegistActivity.class);
		opens(out, R.id.me_head_photo, LoginActivity.class);
		opens(out, R.id.me_collect_channel_rl, SaveChannelActivity.class);
		opens(out, R.id.me_look_channel_rl, LookChannelActivity.class);
		opens(out, R.id.me_setting, SettingActivity.class);
		opens(out, R.id.me_suggestion, SuggestionActivity.class);
		opens(out, R.id.me_about, AboutActivity.class);
		out.findViewById(R.id.me_help).performClick();
		Intent help = started(out);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		// Help opens WebViewActivity on ServerUrl.REQUEST_HELP.
		assertEquals(ServerUrl.REQUEST_HELP, help.getStringExtra(mApp.getPackageName() + ".URL"));

		signIn(ALICE);
		Mefragment in = open(Mefragment.class);
		assertEquals(View.VISIBLE, in.findViewById(R.id.me_different_show).getVisibility());
		// Signing in fills the local saved list from the server; the wait ends when it holds
		// exactly two channels.
		waitFor(() -> new SaveChannelDao(mApp).queryAll().size() == 2);
		opens(in, R.id.me_had_channel, HadChannelActivity.class);
	}

	@Test
	public void savedListMergesLocalAndServerAndUploadsLocalOnes() throws Exception {
		SaveChannelActivity none = open(SaveChannelActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.save_no_channel).getVisibility());
		// A channel saved while signed out (id 6) must join the server's list after sign-in,
		// making three rows, and be uploaded, which the wait on saved(1, 6) checks.
		new SaveChannelDao(mApp).insertData(bean(6));

		signIn(ALICE);
		SaveChannelActivity s = open(SaveChannelActivity.class);
		row(s, R.id.me_save_lv, "Dinosaur Park");
		row(s, R.id.me_save_lv, "Space Station");
		row(s, R.id.me_save_lv, "Night Market");
		assertEquals(3, count(s, R.id.me_save_lv));
		waitFor(() -> saved(1, 6));
	}

	@Test
	public void editModeDeletesTheSelectedThenAllOnTheServerToo() {
		signIn(ALICE);
		SaveChannelActivity s = open(SaveChannelActivity.class);
		row(s, R.id.me_save_lv, "Dinosaur Park");
		// The title's right button enters edit mode and shows the bottom bar; tapping a row
		// selects it and the delete label counts the selection, here 1.
		s.findViewById(R.id.login_title_right).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.me_save_bottom).getVisibility());
		row(s, R.id.me_save_lv, "Dinosaur Park").performClick();
		assertEquals(text(R.string.save_delete_left) + 1 + text(R.string.save_delete_right), text(s, R.id.save_clear_item));
		s.findViewById(R.id.save_clear_item).performClick();
		// Deleting the selection removes channel 3 on the server while 5 stays; select-all then
		// removes the rest, the empty view shows and the DAO is emptied.
		waitFor(() -> !saved(1, 3));
		assertTrue(saved(1, 5));
		assertEquals(1, count(s, R.id.me_save_lv));

		s.findViewById(R.id.save_select_all).performClick();
		s.findViewById(R.id.save_clear_item).performClick();
		waitFor(() -> !saved(1, 5));
		assertEquals(View.VISIBLE, s.findViewById(R.id.save_no_channel).getVisibility());
		assertEquals(0, new SaveChannelDao(mApp).queryAll().size());
	}

	@Test
	public void ownChannelsReplaceTheLocalListAndEmptySaysSo() throws Exception {
		HadChannelDao had = new HadChannelDao(mApp);
		// A local own channel (id 7) is replaced by the server's list: after sign-in both the list
		// and the DAO hold exactly two.
		had.insertData(bean(7));
		signIn(ALICE);
		HadChannelActivity h = open(HadChannelActivity.class);
		row(h, R.id.me_had_lv, "Alice's Garden");
		waitFor(() -> count(h, R.id.me_had_lv) == 2);
		assertEquals(2, had.queryAll().size());

		// An account with no own channels shows the empty view and empties the DAO.
		signInWithQq();
		HadChannelActivity empty = open(HadChannelActivity.class);
		waitFor(() -> empty.findViewById(R.id.had_no_channel).getVisibility() == View.VISIBLE);
		assertEquals(0, had.queryAll().size());
	}

	@Test
	public void channelsThatCannotBeReadAreSkippedAndTheOthersKeptAndUploaded() throws Exception {
		new SaveChannelDao(mApp).insertData(bean(6));
		// With those two channels' praise blanked on the server, their rows are skipped: channel 5
		// is still saved locally, local channel 6 is uploaded, and only City Museum is kept among
		// own channels.
		TestStore.blankPraise(3, 4); // the first of Alice's saved and of her own channels
		signIn(ALICE);
		open(Mefragment.class);
		RecommdBean station = bean(5);
		waitFor(() -> new SaveChannelDao(mApp).checkIsExist(station));

		SaveChannelActivity s = open(SaveChannelActivity.class);
		row(s, R.id.me_save_lv, "Space Station");
		waitFor(() -> saved(1, 6));
		HadChannelActivity h = open(HadChannelActivity.class);
		row(h, R.id.me_had_lv, "City Museum");
		assertEquals(1, new HadChannelDao(mApp).queryAll().size());
	}

	@Test
	public void viewedChannelsAreClearedAfterConfirming() throws Exception {
		LookRecordDao look = new LookRecordDao(mApp);
		look.insertData(bean(2));
		look.insertData(bean(3));
		LookChannelActivity l = open(LookChannelActivity.class);
		row(l, R.id.me_look_lv, "City Museum");
		row(l, R.id.me_look_lv, "Dinosaur Park");

		l.findViewById(R.id.login_title_right).performClick();
		// Cancelling the dialog keeps both records; confirming clears them and shows the empty
		// view.
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_dialog_cancel).performClick();
		assertEquals(2, look.queryAll().size());
		l.findViewById(R.id.login_title_right).performClick();
		confirm();
		assertEquals(View.VISIBLE, l.findViewById(R.id.look_no_channel).getVisibility());
		assertFalse(look.queryAll().size() > 0);
	}
}
