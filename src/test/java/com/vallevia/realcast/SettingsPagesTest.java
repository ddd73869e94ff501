/*
 * Exercises the settings, feedback, about and help screens through clicks on their views, then
 * checks toasts, shared preferences, started Intents and the test server's store. Cache clearing
 * is checked against files written under UIUtils.SavePath and against a channel that must download
 * again. The update check runs under the wifi-only preference, then against the server's newer
 * version, then with that version installed.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.metaio.cloud.plugin.view.WebViewActivity;
import com.vallevia.realcast.other.AboutActivity;
import com.vallevia.realcast.other.HelpActivity;
import com.vallevia.realcast.other.SettingActivity;
import com.vallevia.realcast.other.SuggestionActivity;
import com.vallevia.realcast.util.ServerUrl;
import com.vallevia.realcast.util.UIUtils;

/** Issue 8, jobs 8-10: settings, feedback, about and help. */
public class SettingsPagesTest extends ScreenTest {
	/**
	 * The web screens read their page address from this extra key, formed from the package name.
	 */
	private static final String URL = RuntimeEnvironment.getApplication().getPackageName() + ".URL";

	@Test
	public void settingsClearTheCacheAndKeepTheSwitches() throws Exception {
		// 2048 zero bytes make the cache show as 2KB; after the clear it reads 0M, the screen's
		// text for nothing cached.
		File scene = new File(UIUtils.SavePath + "channel/rc1002/scene");
		scene.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(scene)) {
			out.write(new byte[2048]);
		}
		SettingActivity s = open(SettingActivity.class);
		assertEquals("2KB", text(s, R.id.cache_num));
		s.findViewById(R.id.clear_cache_rl).performClick();
		confirm();
		assertEquals("0M", text(s, R.id.cache_num));
		assertEquals(text(R.string.clear_success), toast());
		assertFalse(scene.exists());
		// a channel opened before a clear is downloaded again after it
		ChannelOpenTest.network(true);
		ChannelOpenTest.open(ARDownActivity1.class, "rc1002", 0);
		open(SettingActivity.class).findViewById(R.id.clear_cache_rl).performClick();
		confirm();
		ChannelOpenTest.assertViewer(ChannelOpenTest.open(ARDownActivity1.class, "rc1002", 0),
				ARELViewActivity.class, "rc1002/index.xml");

		assertFalse(s.findViewById(R.id.switch_button).isEnabled());
		CompoundButton wifi = (CompoundButton) s.findViewById(R.id.setting_wifi_download_switch);
		// The switch writes Wifi_isOpen to the wifi_state preferences, and a newly opened settings
		// screen reads it back as checked.
		wifi.performClick();
		assertTrue(s.getSharedPreferences("wifi_state", 0).getBoolean("Wifi_isOpen", false));
		assertTrue(((CompoundButton) open(SettingActivity.class).findViewById(R.id.setting_wifi_download_switch)).isChecked());

		s.findViewById(R.id.language_rl).performClick();
		assertEquals(Settings.ACTION_LOCALE_SETTINGS, started(s).getAction());
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsText() throws Exception {
		SuggestionActivity s = open(SuggestionActivity.class);
		s.findViewById(R.id.suggestion_submit).performClick();
		assertEquals(text(R.string.content_not_null), toast());

		((EditText) s.findViewById(R.id.suggestion_des)).setText("  More dinosaurs, please  ");
		s.findViewById(R.id.suggestion_submit).performClick();
		waitFor(s::isFinishing);
		assertEquals(text(R.string.submit_success), toast());
		assertTrue(store().getJSONArray("feedback").toString().contains("\"More dinosaurs, please\""));
	}

	@Test
	public void aboutChecksForUpdatesAndHelpOpensTheHelpPage() {
		AboutActivity a = open(AboutActivity.class);
		assertEquals("Version 1.0", text(a, R.id.about_code));
		// "Download over Wi-Fi only" on a mobile network: the server is not asked
		a.getSharedPreferences("wifi_state", 0).edit().putBoolean("Wifi_isOpen", true).commit();
		assertEquals(2, Utils.getNetWorkType(a));
		a.findViewById(R.id.about_update).performClick();
		waitFor(() -> text(a, R.id.update_app).equals(text(R.string.new_code)));
		assertEquals(text(R.string.no_wifi_only_wifi_update), toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ChannelOpenTest.network(true);
		a.findViewById(R.id.about_update).performClick();
		// The checking label shows at once after the click and returns to the new_code text when
		// the check ends, which the waits here rely on.
		assertEquals(text(R.string.checking), text(a, R.id.update_app));
		waitFor(() -> text(a, R.id.update_app).equals(text(R.string.new_code)));
		// the server's 1.1 is newer than the installed 1.0: its download is offered
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.UMNewVersion) + "1.1", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's start is handled on the main looper, so the looper is idled before
		// the apk download Intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server().base() + "files/realcast-1.1.apk", started(a).getDataString());
		// with 1.1 installed, nothing newer is offered
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1";
		ShadowAlertDialog.reset();
		a.findViewById(R.id.about_update).performClick();
		waitFor(() -> text(a, R.id.update_app).equals(text(R.string.new_code)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		a.findViewById(R.id.about_user_http).performClick();
		Intent agreement = started(a);
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals(ServerUrl.REQUEST_AGREEMENT, agreement.getStringExtra(URL));

		// HelpActivity starts its web page right away, so opening it alone yields the Intent.
		assertEquals(ServerUrl.REQUEST_HELP, started(open(HelpActivity.class)).getStringExtra(URL));
	}
}
