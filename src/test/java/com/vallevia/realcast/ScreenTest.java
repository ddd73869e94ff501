/*
 * Shared helpers for screen tests. They sign in through the real login screen, build activities
 * with the Intents their callers sent, read toasts and texts, and inspect the test server's JSON
 * store. Channel lists load asynchronously, so row() and detail() poll until the wanted row is
 * shown before clicking it.
 */
package com.vallevia.realcast;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.realcast.bean.RecommdBean;
import com.vallevia.realcast.other.ChannelNameActivity;
import com.vallevia.realcast.other.LoginActivity;

/**
 * Base of the tests of the channel detail, "me", list and settings screens: signing in through
 * the login screen, opening screens with the Intents their callers sent, reading toasts.
 */
public abstract class ScreenTest extends AppTest {
	/**
	 * Phone numbers of the two seed users; signIn picks the first user's password only for ALICE
	 * and the second user's password for any other number.
	 */
	protected static final String ALICE = "13800000001", BOB = "13800000002";

	/** Signs in through the login screen with a seed user's phone and password. */
	protected static void signIn(String tel) {
		// Returns only after the login screen has finished, which is how a successful sign-in
		// shows here.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(tel);
		((EditText) login.findViewById(R.id.login_password)).setText(tel.equals(ALICE) ? "alice123" : "bob12345");
		login.findViewById(R.id.login_ok).performClick();
		waitFor(login::isFinishing);
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that activity started last, as the Intent it sent. */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so a second call
		// returns the next started screen or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Signs in through the login screen's QQ button as a new user, who has no channels. */
	protected static void signInWithQq() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		waitFor(login::isFinishing);
	}

	/** The replacement server's store as it is now. */
	protected static JSONObject store() {
		try {
			// The store is parsed anew on every call, and a parse failure becomes an
			// AssertionError so that it fails the test.
			return new JSONObject(server().data());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the server holds this user's save of this channel. */
	protected static boolean saved(int user, int channel) {
		// Matches the serialized pair text exactly, so it depends on the key order user then
		// channel and on the JSON having no spaces.
		return store().optJSONArray("favorites").toString().contains("{\"user\":" + user + ",\"channel\":" + channel + "}");
	}

	/** A seed channel as the app keeps it in its local tables. */
	protected static RecommdBean bean(int id) throws JSONException {
		// Seed channel ids run from 1 in array order, so id 3 reads the element at index 2.
		JSONObject c = store().getJSONArray("channels").getJSONObject(id - 1);
		RecommdBean b = new RecommdBean();
		b.channelId = id;
		b.ChannelNumber = c.getString("uniqid");
		b.title = c.getString("name");
		b.description = c.getString("description");
		b.praise = c.getInt("praise");
		b.viewCount = c.getInt("viewCount");
		b.privateC = c.getInt("private");
		b.dev = c.getInt("dev");
		// label is always set to the JSON array text [] and is not read from the store.
		b.label = "[]";
		return b;
	}

	/** Confirms the clear dialog that the screen shows. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.clear_dialog_config).performClick();
	}

	/** The row of a channel list that shows this channel name, once the list holds it. */
	protected static View row(Activity screen, int listId, String name) {
		ListView list = (ListView) screen.findViewById(listId);
		View[] found = new View[1];
		waitFor(() -> {
			// populateItems is rerun on each poll because the adapter may fill after the list is
			// first laid out; the one-element array carries the found row out of the lambda.
			shadowOf(list).populateItems();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (name.equals(((TextView) row.findViewById(R.id.me_channel_name)).getText().toString())) {
					found[0] = row;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens a channel's detail screen from the detail icon of its row in a channel list. */
	protected static ChannelNameActivity detail(Activity screen, int listId, String name) {
		// started() consumes the Intent that the detail icon sent and builds ChannelNameActivity
		// from it.
		row(screen, listId, name).findViewById(R.id.me_channel_open_detail).performClick();
		return open(ChannelNameActivity.class, started(screen));
	}
}
