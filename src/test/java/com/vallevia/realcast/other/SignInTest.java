/*
 * Drives the sign-in, registration, password recovery and country-picking screens through whole
 * flows, checking the toasts, failure dialogs and stored preferences each one leaves. Each test
 * opens a screen directly or reaches it by a click from another, then types and clicks through the
 * AccountTest helpers, waiting wherever the outcome depends on a server reply. Verification codes
 * are read back from the server with code, and wrong makes a code that must be refused. The tests
 * expect the server to hold accounts set up beforehand, such as Alice with phone 13800000001 and
 * password alice123 and Bob with user name bob, and each sign-in overwrites the stored user.
 */
package com.vallevia.realcast.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.vallevia.realcast.R;
import com.vallevia.realcast.country.CountryActivity;
import com.vallevia.realcast.fragment.Mefragment;

/** Issue 5: sign in, register, recover a password, pick a country. */
public class SignInTest extends AccountTest {

	/** Picks a country in the real picker and hands its answer back to the screen */
	static void pickCountry(Activity screen, int row, String search) {
		click(screen, row);
		Intent pick = sent(screen);
		// The picker is told which screen called it through the "class_name" extra.
		assertEquals(screen.getClass().getName(), pick.getStringExtra("class_name"));
		CountryActivity country = open(pick);
		type(country, R.id.country_et_search, search);
		((ListView) country.findViewById(R.id.country_lv_list)).performItemClick(null, 0, 0);
		// Robolectric does not deliver a finished screen's result by itself; this feeds the
		// picker's result code and Intent back to the calling screen under the Intent that opened
		// the picker.
		shadowOf(screen).receiveResult(pick, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
	}

	@Test
	public void signInByPhoneWithTheCountryPickedOrTyped() {
		ActivityController<Mefragment> me = me();
		assertFalse(showsUser(me));
		LoginActivity login = follow(me.get(), R.id.me_click_login);
		// Picking with the search "44" fills both the code field and the country name.
		pickCountry(login, R.id.login_rala_chose_country, "44");
		assertEquals("+44", text(login, R.id.login_chosed_country_num));
		assertEquals("英国", text(login, R.id.login_tv_chosed_country));
		// The name follows the typed code as it changes: "+8" matches no country, a bare "+" asks
		// for the list, and "+86" matches again.
		type(login, R.id.login_chosed_country_num, "+8");
		assertEquals(string(R.string.invalid_country_code), text(login, R.id.login_tv_chosed_country));
		type(login, R.id.login_chosed_country_num, "+");
		assertEquals(string(R.string.select_from_list), text(login, R.id.login_tv_chosed_country));
		type(login, R.id.login_chosed_country_num, "+86");
		assertEquals("中国", text(login, R.id.login_tv_chosed_country));

		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_password, "alice123");
		// Alice's number and password; done waits until the sign-in screen closes.
		done(login, R.id.login_ok);
		assertTrue(user().getBoolean("islogin", false));
		assertEquals(1, user().getInt("id", 0));
		assertEquals("Alice", user().getString("nickname", null));
		assertEquals("alice@example.com", user().getString("email", null));
		assertTrue(user().getBoolean("password", false));
		// The country code stored is the one typed last, 86, not the 44 picked earlier.
		assertEquals(86, user().getInt("countryCode", 0));
		assertTrue(showsUser(me));
		assertEquals("Alice", text(me.get(), R.id.me_username_show));
	}

	@Test
	public void signInByPhoneRefusesEmptyFieldsBadNumbersAndWrongPasswords() {
		LoginActivity login = open(LoginActivity.class);
		// Both fields are empty, so the screen refuses before any request and shows a toast.
		click(login, R.id.login_ok);
		assertEquals(string(R.string.userandword_null), toast());
		// A number with letters is refused on the screen itself.
		type(login, R.id.login_phone, "1380abc");
		type(login, R.id.login_password, "alice123");
		click(login, R.id.login_ok);
		assertEquals(string(R.string.phonenumber_not_match), toast());
		type(login, R.id.login_phone, "13800000001");
		type(login, R.id.login_password, "wrong-one");
		click(login, R.id.login_ok);
		// A wrong password is refused by the server, and the reply comes as a dialog later, so the
		// test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Wrong password", failDialog());
		// Confirming the dialog clears the password and leaves the screen open and the user signed
		// out.
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_fail_btn_config).performClick();
		assertEquals("", text(login, R.id.login_password));
		assertFalse(login.isFinishing());
		assertFalse(user().getBoolean("islogin", false));
	}

	@Test
	public void signInByEmailOrUserName() {
		// other_login leads from the phone sign-in to the screen that takes an email or a user
		// name.
		LoginActivity2 login = follow(open(LoginActivity.class), R.id.other_login);
		click(login, R.id.login_ok2);
		assertEquals(string(R.string.userandword_null), toast());
		// "bob" is a user name; the wrong password first gives the failure dialog, then the right
		// one signs in.
		type(login, R.id.login_email, "bob");
		type(login, R.id.login_password2, "wrong-one");
		click(login, R.id.login_ok2);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Wrong password", failDialog());
		type(login, R.id.login_password2, "bob12345");
		done(login, R.id.login_ok2);
		assertEquals("Bob", user().getString("nickname", null));

		// A fresh screen signs in by email this time; the stored user name shows that Alice's
		// record replaced Bob's.
		login = open(LoginActivity2.class);
		type(login, R.id.login_email, "alice@example.com");
		type(login, R.id.login_password2, "alice123");
		done(login, R.id.login_ok2);
		assertEquals("alice", user().getString("username", null));
	}

	/** Signs in through a platform on a screen; answers the cookie of the session it stored */
	static String signInWith(Activity screen, int button, SHARE_MEDIA platform, String uid) {
		UMSocialService.setUid(platform, uid);
		done(screen, button);
		// The stored logincookie must equal the uid given for the platform.
		assertEquals(uid, user().getString("logincookie", null));
		// Answers the session cookie stored under uid, or an empty string when none was stored,
		// which then fails the startsWith checks.
		return app().getSharedPreferences("cookie", 0).getString(uid, "");
	}

	@Test
	public void signInWithQqWeChatOrWeiboFromTheSignInAndRegisterScreens() {
		// QQ from the phone sign-in screen signs in Carol and stores the platform type "qq".
		assertTrue(signInWith(open(LoginActivity.class), R.id.login_qq, SHARE_MEDIA.QQ, "qq-carol-openid")
				.startsWith("session="));
		assertEquals("Carol", user().getString("nickname", null));
		assertEquals("qq", user().getString("type", null));
		// LoginActivity2 keeps the session of its request
		assertTrue(signInWith(open(LoginActivity2.class), R.id.login_weixin2, SHARE_MEDIA.WEIXIN, "wx-bob-openid")
				.startsWith("session="));
		assertEquals("Bob", user().getString("nickname", null));
		// The same buttons on the registration screens sign in an account that already has the
		// uid.
		signInWith(open(RegistActivity.class), R.id.regist_phonenum_login_weibo, SHARE_MEDIA.SINA, "wb-alice-openid");
		assertEquals("Alice", user().getString("nickname", null));
		// the first use creates the account
		signInWith(open(RegistActivity2.class), R.id.regist_phonenum_login_qq2, SHARE_MEDIA.QQ, "qq-new-openid");
		assertEquals("qq-new-openid", user().getString("qq", null));
		// A uid no account has makes a new account, id 4, with the uid stored under "qq".
		assertEquals(4, user().getInt("id", 0));
	}

	@Test
	public void registerByPhoneWithTheCodeSent() {
		ActivityController<Mefragment> me = me();
		RegistActivity regist = follow(me.get(), R.id.me_free_regist);
		type(regist, R.id.regist_phone, "13900000009");
		// The send button is kept to watch it become disabled after the code goes out.
		View send = regist.findViewById(R.id.regist_send);
		String code = code(regist, R.id.regist_send, "13900000009");
		waitFor(() -> !send.isEnabled());
		// A second send right after the first must be refused with send_too_frequently.
		send.performClick();
		waitFor(() -> string(R.string.send_too_frequently).equals(toast()));
		type(regist, R.id.regist_password, "new-pass1");
		click(regist, R.id.regist_ok);
		// Password set but no code typed gives VerificationCode_null.
		assertEquals(string(R.string.VerificationCode_null), toast());
		type(regist, R.id.regist_check, wrong(code));
		click(regist, R.id.regist_ok);
		// A wrong code is refused by the server with a toast, so the test waits for it.
		waitFor(() -> "Wrong verification code".equals(toast()));
		type(regist, R.id.regist_check, code);
		done(regist, R.id.regist_ok);
		// A successful registration signs the new user in and stores the number.
		assertEquals("13900000009", user().getString("tel", null));
		assertTrue(showsUser(me));
	}

	@Test
	public void registerByPhoneRefusesEmptyAndBadNumbersAndTakenOnes() {
		RegistActivity regist = open(RegistActivity.class);
		// An empty number is refused before a code is sent, with the same toast as an empty
		// sign-in.
		type(regist, R.id.regist_phone, "");
		click(regist, R.id.regist_send);
		assertEquals(string(R.string.userandword_null), toast());
		// Dashes make the number fail the format check on the screen.
		type(regist, R.id.regist_phone, "12-34");
		click(regist, R.id.regist_send);
		assertEquals(string(R.string.phonenumber_not_match), toast());
		type(regist, R.id.regist_phone, "13800000001");
		type(regist, R.id.regist_password, "alice123");
		type(regist, R.id.regist_check, "123456");
		click(regist, R.id.regist_ok);
		// Alice's number is taken, so the server refuses it whatever code is typed.
		waitFor(() -> "This phone number is already registered".equals(toast()));
	}

	@Test
	public void aCountryCodeTypedWithoutItsPlusIsSentWhole() throws Exception {
		RegistActivity regist = open(RegistActivity.class);
		// Typed without its plus, the code still names the country, and the whole 44 is stored
		// after registering.
		type(regist, R.id.regist_chosed_country_num, "44");
		assertEquals("英国", text(regist, R.id.regist_tv_chosed_country));
		type(regist, R.id.regist_phone, "7700900123");
		type(regist, R.id.regist_check, code(regist, R.id.regist_send, "7700900123"));
		type(regist, R.id.regist_password, "new-pass1");
		done(regist, R.id.regist_ok);
		assertEquals(44, user().getInt("countryCode", 0));
		// a new number, on the screen that unbinding the old one opens
		BindNewPhoneActivity renew = open(BindNewPhoneActivity.class);
		// "852" is typed without a plus as well, and the server's user 4 must end up with that
		// code.
		type(renew, R.id.bind_chosed_country_num, "852");
		type(renew, R.id.bind_phone_et, "61234567");
		type(renew, R.id.bind_phone_check, code(renew, R.id.bind_phone_send, "61234567"));
		done(renew, R.id.bind_phone_ok);
		assertEquals(852, AccountCentreTest.serverUser(4).getInt("countryCode"));
	}

	@Test
	public void registerByEmailWithTheCodeSent() {
		RegistActivity2 regist = follow(open(RegistActivity.class), R.id.use_email_regist);
		// An address with no dot in its domain is refused on the screen.
		type(regist, R.id.regist_email, "dave@example");
		click(regist, R.id.regist_send2);
		assertEquals(string(R.string.email_not_match), toast());
		type(regist, R.id.regist_email, "dave@example.com");
		String code = code(regist, R.id.regist_send2, "dave@example.com");
		type(regist, R.id.regist_password2, "dave-pass");
		type(regist, R.id.regist_check2, code);
		done(regist, R.id.regist_ok2);
		assertEquals("dave@example.com", user().getString("email", null));
	}

	/** Answers the message that signing in by phone shows: null when it succeeds */
	static String tryPhoneSignIn(String tel, String password) {
		// Clearing the dialogs keeps one from an earlier attempt from ending the wait.
		ShadowDialog.reset();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_phone, tel);
		type(login, R.id.login_password, password);
		click(login, R.id.login_ok);
		// Either outcome ends the wait: the screen closing on success or a failure dialog.
		waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null);
		// null means the sign-in succeeded; otherwise the dialog's message.
		return login.isFinishing() ? null : failDialog();
	}

	@Test
	public void recoverThePasswordByPhone() {
		// login_forget opens recovery by phone from the sign-in screen.
		FoundActivity found = follow(open(LoginActivity.class), R.id.login_forget);
		type(found, R.id.found_phone, "13800000001");
		String code = code(found, R.id.found_send, "13800000001");
		type(found, R.id.found_check, wrong(code));
		click(found, R.id.found_ok);
		waitFor(() -> "Wrong verification code".equals(toast()));
		type(found, R.id.found_check, code);
		click(found, R.id.found_ok);
		// A right code reveals the second step, where the new password is typed.
		waitFor(() -> found.findViewById(R.id.found_ll2).getVisibility() == View.VISIBLE);
		type(found, R.id.found_new_password, "alice-new");
		type(found, R.id.found_new_password_again, "alice-other");
		click(found, R.id.found_ok2);
		// Passwords that differ are refused on the screen with password_no_same.
		assertEquals(string(R.string.password_no_same), toast());
		type(found, R.id.found_new_password_again, "alice-new");
		done(found, R.id.found_ok2);
		// The old password now fails and the new one works, so the change reached the server.
		assertEquals("Wrong password", tryPhoneSignIn("13800000001", "alice123"));
		assertEquals(null, tryPhoneSignIn("13800000001", "alice-new"));
	}

	@Test
	public void recoverThePasswordByEmail() {
		FoundActivity found = open(FoundActivity.class);
		click(found, R.id.found_send);
		// Sending with no phone typed gives username_null.
		assertEquals(string(R.string.username_null), toast());
		// other_found switches recovery to email.
		FoundActivity2 found2 = follow(found, R.id.other_found);
		type(found2, R.id.found_email, "nobody@example.com");
		type(found2, R.id.found_check_2, "123456");
		click(found2, R.id.found_ok_2);
		// An address with no account is refused on confirm, before any code is checked.
		waitFor(() -> "This email address is not registered".equals(toast()));
		type(found2, R.id.found_email, "alice@example.com");
		String code = code(found2, R.id.found_send_2, "alice@example.com");
		type(found2, R.id.found_check_2, wrong(code));
		click(found2, R.id.found_ok_2);
		waitFor(() -> "Wrong verification code".equals(toast()));
		type(found2, R.id.found_check_2, code);
		click(found2, R.id.found_ok_2);
		// The right code reveals the second step of the email screen.
		waitFor(() -> found2.findViewById(R.id.found_ll2_2).getVisibility() == View.VISIBLE);
		type(found2, R.id.found_new_password_2, "alice-mail");
		type(found2, R.id.found_new_password_again_2, "alice-mail");
		done(found2, R.id.found_ok2_2);
		// After email recovery the phone sign-in takes only the new password.
		assertEquals("Wrong password", tryPhoneSignIn("13800000001", "alice123"));
		assertEquals(null, tryPhoneSignIn("13800000001", "alice-mail"));
	}
}
