/*
 * Gives the account-screen tests helpers that open screens from the Intents other screens start,
 * type into and click their views, and read back toasts, dialogs and the stored user preferences.
 * follow chains screens: it clicks a view, takes the Intent that click started and builds the
 * named Activity, so a test walks from screen to screen as a user would. Helpers whose result
 * depends on the server, such as code and done, poll with waitFor instead of expecting the work to
 * finish at once. signIn joins these into a whole phone sign-in from the "me" screen and checks
 * its outcome.
 */
package com.vallevia.realcast.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.vallevia.realcast.AppTest;
import com.vallevia.realcast.R;
import com.vallevia.realcast.fragment.Mefragment;

/**
 * Base of the account screens' tests: screens are opened from the Intents that the calling
 * screens send, and driven by typing into their fields and clicking their views.
 */
public abstract class AccountTest extends AppTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the screen that an Intent names, as Android would */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the Intent's component name, so the Intent must name an
			// explicit component.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs the screen through create, start, resume and visible, so its views are
			// ready for typing and clicking on return.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A screen class that cannot be found fails the test at once.
			throw new AssertionError(e);
		}
	}

	/** Opens a screen with no extras */
	static <T extends Activity> T open(Class<T> c) {
		return open(new Intent(app(), c));
	}

	/** The Intent that a screen sent last */
	static Intent sent(Activity a) {
		// Robolectric removes the Intent it hands back, so a second call answers the next started
		// screen, or null when there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks a view and opens the screen that the click started */
	static <T extends Activity> T follow(Activity a, int id) {
		// The click must come first, or sent would answer an earlier Intent or null.
		click(a, id);
		return open(sent(a));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return app().getString(id);
	}

	/** The message of the sign-in failure dialog that shows now */
	static String failDialog() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.upload_fail_dialog_msg)).getText().toString();
	}

	static SharedPreferences user() {
		// The preferences the screens write the signed-in user into; tests read fields such as
		// islogin, id and nickname from here.
		return app().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** Clicks a send-code button and answers the code that the server sent to target */
	static String code(Activity a, int send, String target) {
		click(a, send);
		// The code reaches the server some time after the click, so this polls until the server
		// holds a code for target and then reads it again.
		waitFor(() -> server().lastCode(target) != null);
		return server().lastCode(target);
	}

	/** A code other than the one sent */
	static String wrong(String code) {
		// Example: "123456" gives "000000", and "000000" gives "111111", so the answer never
		// equals code.
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Clicks OK and waits until the screen closes */
	static void done(Activity a, int ok) {
		click(a, ok);
		waitFor(a::isFinishing);
	}

	/** Opens the "me" screen as the main screen does */
	static ActivityController<Mefragment> me() {
		return Robolectric.buildActivity(Mefragment.class, new Intent(app(), Mefragment.class)).setup();
	}

	/** Comes back to the "me" screen and answers whether it shows a signed-in user */
	static boolean showsUser(ActivityController<Mefragment> me) {
		// Pausing and resuming replays a return to the screen, so it redraws from the stored user
		// before its view is checked.
		me.pause().resume();
		return me.get().findViewById(R.id.me_user_login_show).getVisibility() == View.VISIBLE;
	}

	/** Signs in by phone from the "me" screen; answers the "me" screen */
	static ActivityController<Mefragment> signIn(String tel, String password) {
		ActivityController<Mefragment> me = me();
		LoginActivity login = follow(me.get(), R.id.me_click_login);
		type(login, R.id.login_phone, tel);
		type(login, R.id.login_password, password);
		done(login, R.id.login_ok);
		assertTrue(showsUser(me));
		// The name the "me" screen shows must be the nickname the sign-in stored.
		assertEquals(user().getString("nickname", null), text(me.get(), R.id.me_username_show));
		return me;
	}
}
