/*
 * Answers the account calls of the replacement server: handle matches the call path and either
 * answers through the server's ok, fail or page, or returns false so that another handler can try
 * the path. Users are JSON objects in the server's shared "users" array. Codes and their send
 * times sit in the server's maps, keyed by the lower-cased phone or email. Sessions carry the
 * signed-in user id and a pending password-reset id. A code must be sent before the call that
 * checks it, and success removes it; a recovery call must come before reset-password on the same
 * session. Paths under user/ or message that the first switch does not match need a signed-in user
 * and go on to signedIn.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Session;

/**
 * Account calls of the replacement server (see StubServer): codes, register, sign-in, password
 * recovery, name and password changes, binding of email, phone and third-party ids, head
 * picture, signing out, messages and feedback. Sending a code is a service of its own:
 * the code is kept and written to the server log.
 */
class Accounts {
	/**
	 * Each kind is also a user field key, holding that platform's openid.
	 */
	private static final String[] THIRD = { "qq", "weixin", "weibo" };
	/**
	 * Password is left out of this list, so userJson never answers it as text and newUser must set
	 * it separately.
	 */
	private static final String[] FIELDS = { "id", "username", "nickname", "member", "email", "tel", "picture",
			"countryCode", "qq", "weixin", "weibo", "accessToken" };

	private final StubServer mServer;

	Accounts(StubServer server) {
		mServer = server;
	}

	private JSONArray users() throws JSONException {
		return mServer.mData.getJSONArray("users");
	}

	/** The user whose key has this value, or null */
	private JSONObject byField(String key, String value) throws JSONException {
		return Channels.find(users(), key, value);
	}

	/** Whether another user than self has this value */
	private boolean taken(String key, String value, JSONObject self) throws JSONException {
		JSONObject u = byField(key, value);
		// Compares by identity. With self null, as the bind calls pass it, any holder counts, even
		// u itself.
		return u != null && u != self;
	}

	/** A user as the sign-in calls answer it: password only says whether there is one */
	static JSONObject userJson(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : FIELDS) {
			// isNull is also true for a missing key, so every answer carries all twelve keys, with
			// JSON null where nothing is bound.
			o.put(k, u.isNull(k) ? JSONObject.NULL : u.get(k));
		}
		// For example, an account made by third-party sign-in answers password false.
		o.put("password", !u.isNull("password"));
		return o;
	}

	private static boolean isThird(String type) {
		for (String t : THIRD) {
			if (t.equals(type)) {
				return true;
			}
		}
		return false;
	}

	private static boolean telOk(String tel) {
		// Digits only, 6 to 15 of them: "123456" passes, while "12345" and anything with a plus
		// sign or spaces fail.
		return tel != null && tel.matches("\\d{6,15}");
	}

	private static boolean emailOk(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static boolean passwordOk(String password) {
		// Only the length is checked, 6 to 20 characters inclusive.
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	private static String key(String phoneOrEmail) {
		return phoneOrEmail == null ? null : phoneOrEmail.toLowerCase(Locale.ROOT);
	}

	/** Whether captcha is the last code sent to target */
	private boolean codeOk(String target, String captcha) {
		// A wrong captcha leaves the stored code in place, so only useCode spends it.
		return target != null && captcha != null && captcha.equals(mServer.mCodes.get(key(target)));
	}

	/** A code used up */
	private void useCode(String target) {
		mServer.mCodes.remove(key(target));
	}

	/** A new account with nothing bound */
	private JSONObject newUser() throws JSONException {
		// The new id is the largest existing id plus one: ids 1, 2 and 5 give 6, and an empty list
		// gives 1.
		int id = 0;
		for (JSONObject u : StubServer.list(users())) {
			id = Math.max(id, u.getInt("id"));
		}
		JSONObject u = new JSONObject();
		for (String k : FIELDS) {
			u.put(k, JSONObject.NULL);
		}
		u.put("password", JSONObject.NULL);
		u.put("id", id + 1).put("nickname", "User" + (id + 1)).put("member", "注册会员");
		u.put("accessToken", "token-" + mServer.digits(12));
		// The user is stored before the caller adds tel, email or an openid; those later puts
		// change this same object.
		users().put(u);
		return u;
	}

	/** Signs the user in on a new session and answers the user */
	private void signIn(Req r, JSONObject u) throws IOException, JSONException {
		// Sign-in always opens a new session rather than reusing the caller's.
		mServer.newSession(r).user = u.getInt("id");
		mServer.ok(r, userJson(u));
	}

	/** Sends a code to a phone number or email address: kept, and written to the log */
	private void sendCode(Req r, String target, boolean phone) throws IOException, JSONException {
		JSONObject me = mServer.user(r);
		// Read before the checks; a failed send does not update it.
		Long last = mServer.mCodeTimes.get(key(target));
		// countryCode is optional, but when given it must be 1 to 4 digits.
		if (phone && r.get("countryCode") != null && !r.get("countryCode").matches("\\d{1,4}")) {
			mServer.fail(r, "validation_fails");
		} else if (phone && !telOk(target)) {
			mServer.fail(r, "phone_number_format_error");
		} else if (!phone && !emailOk(target)) {
			mServer.fail(r, "validation_fails");
		} else if (me != null && taken(phone ? "tel" : "email", target, me)) {
			// a signed-in user gets codes only for their own or a free phone or email
			mServer.fail(r, "usertype error");
		} else if (last != null && System.currentTimeMillis() - last < 60000) {
			mServer.fail(r, "send_too_frequently");
		} else {
			String code = mServer.digits(6);
			// The new code replaces any earlier one, so only the latest is accepted.
			mServer.mCodes.put(key(target), code);
			mServer.mCodeTimes.put(key(target), System.currentTimeMillis());
			StubServer.log("code " + code + " sent to " + target);
			mServer.sessionOrNew(r);
			mServer.ok(r, new JSONObject().put(phone ? "tel" : "email", target));
		}
	}

	/** Handles one API call; false when the path is not an account call */
	boolean handle(String api, Req r) throws IOException, JSONException {
		String tel = r.get("tel"), email = r.get("email"), password = r.get("password"), captcha = r.get("captcha");
		JSONObject u;
		switch (api) {
		case "captcha/phone":
			sendCode(r, tel, true);
			return true;
		case "captcha/email":
			sendCode(r, email, false);
			return true;
		case "user/login":
			u = byField("tel", tel);
			if (u == null) {
				// Separates a well-formed number that no one has from a malformed one.
				mServer.fail(r, "tel", telOk(tel) ? "tel_unknown" : "tel_format");
			} else if (u.isNull("password") || !u.getString("password").equals(password)) {
				mServer.fail(r, "password", "password_wrong");
			} else {
				signIn(r, u);
			}
			return true;
		case "user/login-name":
			String name = r.get("username");
			u = byField("username", name);
			// The name is tried as username, then email, then phone.
			u = u != null ? u : byField("email", name);
			u = u != null ? u : byField("tel", name);
			if (u == null) {
				mServer.fail(r, "username", "username_unknown");
			} else if (u.isNull("password") || !u.getString("password").equals(password)) {
				mServer.fail(r, "password", "password_wrong");
			} else {
				signIn(r, u);
			}
			return true;
		case "user/auto-login":
			u = byField("accessToken", r.get("accessToken"));
			if (u == null) {
				mServer.fail(r, "accessToken", "login_required");
			} else {
				signIn(r, u);
			}
			return true;
		case "user/third-login":
			String type = r.get("thirdParty"), openid = r.get("openid");
			if (!isThird(type) || openid == null) {
				mServer.fail(r, "openid", "openid_required");
				return true;
			}
			u = byField(type, openid);
			if (u == null) {
				// The first sign-in with a new openid creates an account bound to it; later
				// sign-ins find that account.
				u = newUser().put(type, openid);
			}
			signIn(r, u);
			return true;
		case "user/register":
			// The order of checks decides which single error the screen shows first.
			if (!telOk(tel)) {
				mServer.fail(r, "tel", "tel_format");
			} else if (byField("tel", tel) != null) {
				mServer.fail(r, "tel", "tel_taken");
			} else if (!passwordOk(password)) {
				mServer.fail(r, "password", "password_format");
			} else if (!codeOk(tel, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				useCode(tel);
				u = newUser().put("tel", tel).put("password", password);
				// countryCode defaults to 86 when the request gives none.
				u.put("countryCode", r.getInt("countryCode", 86));
				signIn(r, u);
			}
			return true;
		case "user/register-email":
			if (!emailOk(email)) {
				mServer.fail(r, "email", "email_format");
			} else if (byField("email", email) != null) {
				mServer.fail(r, "email", "email_taken");
			} else if (!passwordOk(password)) {
				mServer.fail(r, "password", "password_format");
			} else if (!codeOk(email, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				useCode(email);
				// Email registration sets no countryCode.
				signIn(r, newUser().put("email", email).put("password", password));
			}
			return true;
		case "user/forget-phone":
		case "user/forget-email":
			boolean byTel = api.equals("user/forget-phone");
			String target = byTel ? tel : email;
			u = byField(byTel ? "tel" : "email", target);
			if (u == null) {
				// both recovery screens show the account's texts under tel
				mServer.fail(r, "tel", byTel ? "tel_unknown" : "email_unknown");
			} else if (!codeOk(target, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				// the session that the code came with now may reset this user's password
				useCode(target);
				mServer.sessionOrNew(r).reset = u.getInt("id");
				mServer.ok(r, new JSONObject().put("id", u.getInt("id")));
			}
			return true;
		case "user/reset-password":
			Session s = mServer.session(r);
			// Only a session marked by a successful forget-phone or forget-email can reset a
			// password, and only that user's.
			u = s == null || s.reset == null ? null : Channels.find(users(), "id", s.reset);
			if (u == null) {
				mServer.fail(r, "password", "reset_required");
			} else if (!passwordOk(password)) {
				mServer.fail(r, "password", "password_format");
			} else if (!password.equals(r.get("passconf"))) {
				mServer.fail(r, "passconf", "passconf");
			} else {
				u.put("password", password);
				// Clearing the mark lets one recovery reset the password only once.
				s.reset = null;
				mServer.ok(r, new JSONObject().put("id", u.getInt("id")));
			}
			return true;
		case "feedback":
			// Feedback works without sign-in; the user is then stored as null.
			JSONObject me = mServer.user(r);
			if (r.get("content") == null) {
				mServer.fail(r, "content", "content_empty");
				return true;
			}
			JSONArray feedback = mServer.mData.getJSONArray("feedback");
			// The id is the array length plus one; created_at is in seconds.
			JSONObject f = new JSONObject().put("id", feedback.length() + 1).put("content", r.get("content"))
					.put("user", me == null ? JSONObject.NULL : me.get("id"))
					.put("created_at", System.currentTimeMillis() / 1000);
			feedback.put(f);
			StubServer.log("feedback " + f);
			mServer.ok(r, new JSONObject().put("id", f.getInt("id")));
			return true;
		}
		// Any path reaching here that is neither under user/ nor message is not an account call.
		if (!api.startsWith("user/") && !api.startsWith("message")) {
			return false;
		}
		u = mServer.user(r);
		if (u == null) {
			mServer.fail(r, "login_required");
			return true;
		}
		return signedIn(api, r, u, tel, email, password, captcha);
	}

	/** The calls of a signed-in user u */
	private boolean signedIn(String api, Req r, JSONObject u, String tel, String email, String password,
			String captcha) throws IOException, JSONException {
		String type = r.get("thirdParty");
		switch (api) {
		case "user/logout":
			// 注销: signing out ends the session that sent it; the account and its data stay
			mServer.mSessions.remove(r.mSid);
			mServer.ok(r, new JSONObject().put("id", u.getInt("id")));
			return true;
		case "user/username":
			String name = r.get("username");
			if (name == null || name.length() < 2 || name.length() > 20) {
				mServer.fail(r, "username", "username_format");
			} else if (taken("username", name, u)) {
				mServer.fail(r, "username", "username_taken");
			} else {
				// Changing the username also replaces the nickname.
				u.put("username", name).put("nickname", name);
				mServer.ok(r, userJson(u));
			}
			return true;
		case "user/password":
			// An account without a password skips the old-password check, so this call can set its
			// first password.
			if (!u.isNull("password") && !u.getString("password").equals(r.get("oldpassword"))) {
				mServer.fail(r, "oldpassword", "oldpassword_wrong");
			} else if (!passwordOk(password)) {
				mServer.fail(r, "password", "password_format");
			} else if (!password.equals(r.get("passconf"))) {
				// A mismatch is reported under password here, while reset-password reports it
				// under passconf.
				mServer.fail(r, "password", "passconf");
			} else {
				u.put("password", password);
				mServer.ok(r, userJson(u));
			}
			return true;
		case "user/bind-email":
		case "user/new-email":
			if (!emailOk(email)) {
				mServer.fail(r, "email", "email_format");
			} else if (taken("email", email, null)) {
				mServer.fail(r, "email", "email_taken");
			} else if (api.equals("user/bind-email") && u.isNull("password") && !passwordOk(password)) {
				mServer.fail(r, "password", password == null ? "password_required" : "password_format");
			} else if (!codeOk(email, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				useCode(email);
				if (u.isNull("password") && password != null) {
					u.put("password", password);
				}
				mServer.ok(r, userJson(u.put("email", email)));
			}
			return true;
		case "user/bind-phone":
		case "user/new-phone":
			if (!telOk(tel)) {
				mServer.fail(r, "tel", "tel_format");
			} else if (taken("tel", tel, null)) {
				mServer.fail(r, "tel", "tel_taken");
			} else if (api.equals("user/bind-phone") && u.isNull("password") && !passwordOk(password)) {
				mServer.fail(r, "password", password == null ? "password_required" : "password_format");
			} else if (!codeOk(tel, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				useCode(tel);
				if (u.isNull("password") && password != null) {
					u.put("password", password);
				}
				// countryCode is overwritten on each bind, with 86 as the default.
				u.put("tel", tel).put("countryCode", r.getInt("countryCode", 86));
				mServer.ok(r, userJson(u));
			}
			return true;
		case "user/unbind-email":
		case "user/unbind-third-email":
			// Emails compare ignoring case; phone numbers must match exactly.
			if (email == null || !email.equalsIgnoreCase(u.optString("email"))) {
				mServer.fail(r, "email", "email_not_yours");
			} else if (!codeOk(email, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				// unbind-email removes the email itself, while unbind-third-email uses the code
				// sent to that email to remove the thirdParty id.
				unbind(api.equals("user/unbind-email") ? "email" : type, email, r, u);
			}
			return true;
		case "user/unbind-phone":
		case "user/unbind-third-phone":
			if (tel == null || !tel.equals(u.optString("tel"))) {
				mServer.fail(r, "tel", "tel_not_yours");
			} else if (!codeOk(tel, captcha)) {
				mServer.fail(r, "captcha", "captcha_wrong");
			} else {
				unbind(api.equals("user/unbind-phone") ? "tel" : type, tel, r, u);
			}
			return true;
		case "user/bind-third":
			String openid = r.get("openid");
			if (!isThird(type) || openid == null) {
				mServer.fail(r, "openid", "openid_required");
			} else if (taken(type, openid, u)) {
				mServer.fail(r, "openid", "openid_taken");
			} else {
				mServer.ok(r, userJson(u.put(type, openid)));
			}
			return true;
		case "user/picture":
			byte[] picture = r.part("picture");
			if (picture == null || picture.length == 0) {
				mServer.fail(r, "picture", "picture_required");
				return true;
			}
			// The counter counts uploads of all users, so user 3's upload as the first in the
			// store is "head_3_1.jpg".
			String file = "head_" + u.getInt("id") + "_" + (mServer.mUploads.size() + 1) + ".jpg";
			mServer.mUploads.put(file, picture);
			u.put("picture", mServer.base() + "uploads/" + file);
			mServer.ok(r, new JSONObject().put("picture", u.getString("picture")));
			return true;
		case "message":
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : StubServer.list(mServer.mData.getJSONArray("messages"))) {
				if (m.getInt("user") == u.getInt("id")) {
					// Copying through toString keeps the stored message's user field when it is
					// removed from the answer.
					JSONObject o = new JSONObject(m.toString());
					o.remove("user");
					mine.add(o);
				}
			}
			mServer.page(r, mine);
			return true;
		case "message/read":
			JSONObject m = Channels.find(mServer.mData.getJSONArray("messages"), "id", r.get("id"));
			// A message of another user answers as if it did not exist.
			if (m == null || m.getInt("user") != u.getInt("id")) {
				mServer.fail(r, "message_not_exists");
			} else {
				m.put("status", 1);
				mServer.ok(r, new JSONObject().put("id", m.getInt("id")).put("status", 1));
			}
			return true;
		}
		return false;
	}

	/**
	 * Removes what the checked code was for: the email or phone itself (key "email" or "tel"),
	 * or a third-party id (key = thirdParty).
	 */
	private void unbind(String key, String target, Req r, JSONObject u) throws IOException, JSONException {
		// && binds tighter than ||, so the call fails when key is null, or when it is not email or
		// tel and is either not a third-party kind or not bound on u.
		if (key == null || !key.equals("email") && !key.equals("tel") && (!isThird(key) || u.isNull(key))) {
			mServer.fail(r, "thirdParty", "third_unknown");
			return;
		}
		// The code is spent only after the key check, so a third_unknown failure leaves it usable.
		useCode(target);
		u.put(key, JSONObject.NULL);
		if (key.equals("tel")) {
			// The country code is cleared together with the phone it belonged to.
			u.put("countryCode", JSONObject.NULL);
		}
		mServer.ok(r, userJson(u));
	}
}
