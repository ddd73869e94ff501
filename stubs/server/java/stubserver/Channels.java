package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubserver.StubServer.Req;

/**
 * Channel calls of the replacement server (see StubServer): channel info and lists, carousel,
 * recommendations, tags, likes, views, private switch, saves, markers, QR codes and scene zips; and
 * the app's newest version with its download address.
 */
class Channels {
	private final StubServer mServer;

	Channels(StubServer server) {
		mServer = server;
	}

	/** The first item whose key has this value (compared as text, case-insensitive), or null */
	static JSONObject find(JSONArray a, String key, Object value) throws JSONException {
		for (int i = 0; value != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (!o.isNull(key) && String.valueOf(o.get(key)).equalsIgnoreCase(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private JSONArray channels() throws JSONException {
		return mServer.mData.getJSONArray("channels");
	}

	/** Handles one API call; false when the path is not a channel call */
	boolean handle(String api, Req r) throws IOException, JSONException {
		JSONObject user = mServer.user(r);
		JSONObject c = find(channels(), "id", r.get("channelId"));
		switch (api) {
		case "channel/info":
			c = find(channels(), "uniqid", r.get("uniqid"));
			if (c == null) {
				mServer.fail(r, "channel_not_exists");
			} else {
				mServer.ok(r, channelJson(c));
			}
			return true;
		case "carousel":
			mServer.page(r, StubServer.list(new JSONArray(mServer.mData.getJSONArray("carousel").toString())));
			return true;
		case "version":
			mServer.ok(r, mServer.mData.getJSONObject("version"));
			return true;
		case "recommend":
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (JSONObject g : StubServer.list(mServer.mData.getJSONArray("recommend"))) {
				JSONArray list = new JSONArray();
				for (int i = 0; i < g.getJSONArray("channels").length(); i++) {
					list.put(channelJson(find(channels(), "id", g.getJSONArray("channels").get(i))));
				}
				groups.add(new JSONObject().put("name", g.getString("name")).put("channel", list));
			}
			mServer.page(r, groups);
			return true;
		case "channel":
			mServer.page(r, channelList(null, null, null));
			return true;
		case "channel/search":
			mServer.page(r, channelList(null, null, r.get("search") == null ? "" : r.get("search")));
			return true;
		case "tag/channel":
			mServer.page(r, channelList(null, r.getInt("tagId", -1), null));
			return true;
		case "tag":
			mServer.page(r, StubServer.list(new JSONArray(mServer.mData.getJSONArray("tags").toString())));
			return true;
		case "channel/hit":
			if (c == null) {
				mServer.fail(r, "channelId", "channel_unknown");
				return true;
			}
			c.put("praise", Math.max(0, c.getInt("praise") + (r.getInt("hit", 1) < 0 ? -1 : 1)));
			mServer.ok(r, c.getInt("praise"));
			return true;
		case "channel/view":
			if (c == null) {
				mServer.fail(r, "channelId", "channel_unknown");
				return true;
			}
			int views = 1;
			try {
				views = Math.max(1, new JSONArray(r.get("viewTime")).length());
			} catch (Exception e) {
				// no list of view times: one view
			}
			c.put("viewCount", c.getInt("viewCount") + views);
			mServer.ok(r, new JSONObject().put("id", c.getInt("id")).put("count", c.getInt("viewCount")));
			return true;
		case "marker":
			markers(r, user);
			return true;
		case "scene":
			scene(r);
			return true;
		}
		// the calls below are for a signed-in user
		if (!api.equals("channel/mine") && !api.equals("channel/private") && !api.startsWith("favorite")) {
			return false;
		}
		if (user == null) {
			if (api.startsWith("favorite/") || api.equals("channel/private")) {
				mServer.fail(r, "channelId", "login_required");
			} else {
				mServer.fail(r, "login_required");
			}
			return true;
		}
		int uid = user.getInt("id");
		JSONArray favorites = mServer.mData.getJSONArray("favorites");
		switch (api) {
		case "channel/mine":
			mServer.page(r, channelList(uid, null, null));
			return true;
		case "favorite":
			List<JSONObject> saved = new ArrayList<JSONObject>();
			for (JSONObject f : StubServer.list(favorites)) {
				JSONObject fc = find(channels(), "id", f.get("channel"));
				if (f.getInt("user") == uid && fc != null) {
					saved.add(channelJson(fc));
				}
			}
			mServer.page(r, saved);
			return true;
		case "channel/private":
			int value = r.getInt("private", -1);
			if (c == null) {
				mServer.fail(r, "channelId", "channel_unknown");
			} else if (c.isNull("author") || c.getInt("author") != uid) {
				mServer.fail(r, "channelId", "channel_not_author");
			} else if (value != 0 && value != 1) {
				mServer.fail(r, "private", "private_value");
			} else {
				c.put("private", value);
				mServer.ok(r, channelJson(c));
			}
			return true;
		}
		if (c == null) {
			mServer.fail(r, "channelId", "channel_unknown");
			return true;
		}
		int at = -1;
		for (int i = 0; i < favorites.length(); i++) {
			JSONObject f = favorites.getJSONObject(i);
			if (f.getInt("user") == uid && f.getInt("channel") == c.getInt("id")) {
				at = i;
			}
		}
		if (api.equals("favorite/save")) {
			if (at >= 0) {
				mServer.fail(r, "channelId", "channel_saved");
				return true;
			}
			// newest first
			JSONArray now = new JSONArray().put(new JSONObject().put("user", uid).put("channel", c.getInt("id")));
			for (int i = 0; i < favorites.length(); i++) {
				now.put(favorites.get(i));
			}
			mServer.mData.put("favorites", now);
		} else if (api.equals("favorite/delete")) {
			if (at < 0) {
				mServer.fail(r, "channelId", "channel_not_saved");
				return true;
			}
			favorites.remove(at);
		} else {
			return false;
		}
		mServer.ok(r, new JSONObject().put("channelId", c.getInt("id")));
		return true;
	}

	/** Channels of an author, of a tag, or matching a search text (any null = no filter) */
	private List<JSONObject> channelList(Integer author, Integer tag, String search) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : StubServer.list(channels())) {
			boolean hasTag = false;
			for (int i = 0; tag != null && i < c.getJSONArray("tags").length(); i++) {
				hasTag |= c.getJSONArray("tags").getInt(i) == tag;
			}
			String text = (c.getString("name") + " " + c.getString("description") + " " + c.getString("uniqid"))
					.toLowerCase(Locale.ROOT);
			if ((author == null || (!c.isNull("author") && c.getInt("author") == author)) && (tag == null || hasTag)
					&& (search == null || text.contains(search.toLowerCase(Locale.ROOT)))) {
				out.add(channelJson(c));
			}
		}
		return out;
	}

	/** A channel as the app reads it */
	JSONObject channelJson(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "uniqid", "name", "description", "icon", "praise", "private", "viewCount",
				"dev", "min_version", "max_version", "create_time", "modify_time" }) {
			o.put(k, c.get(k));
		}
		o.put("shareUrl", mServer.base() + "page/channel?uniqid=" + c.getString("uniqid"));
		o.put("qrcodeUrl", mServer.base() + "qrcode/" + c.getString("uniqid") + ".png");
		JSONArray tags = new JSONArray();
		for (int i = 0; i < c.getJSONArray("tags").length(); i++) {
			JSONObject t = find(mServer.mData.getJSONArray("tags"), "id", c.getJSONArray("tags").get(i));
			if (t != null) {
				tags.put(new JSONObject(t.toString()));
			}
		}
		o.put("tags", tags);
		JSONObject author = c.isNull("author") ? null : find(mServer.mData.getJSONArray("users"), "id", c.get("author"));
		if (author != null) {
			o.put("author", new JSONObject().put("id", author.getInt("id")).put("nickname", author.get("nickname")));
		}
		return o;
	}

	/**
	 * Markers of one channel (channelId), or of all public channels; a private channel's markers
	 * only for its author.
	 */
	private void markers(Req r, JSONObject user) throws IOException, JSONException {
		Integer only = r.get("channelId") == null ? null : r.getInt("channelId", -1);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : StubServer.list(mServer.mData.getJSONArray("markers"))) {
			JSONObject c = find(channels(), "id", m.get("channel"));
			boolean mine = user != null && !c.isNull("author") && c.getInt("author") == user.getInt("id");
			if (only != null ? only == c.getInt("id") && (c.getInt("private") == 0 || mine) : c.getInt("private") == 0) {
				JSONObject o = new JSONObject().put("id", m.getInt("id")).put("name", m.getString("name"))
						.put("trackImageUrl", m.getString("image")).put("channelId", c.getInt("id"))
						.put("uniqid", c.getString("uniqid"));
				if (m.has("arId")) {
					o.put("arId", m.getInt("arId"));
				}
				out.add(o);
			}
		}
		mServer.page(r, out);
	}

	/** The QR code PNG of a channel: realcast://openChannel?channelId=uniqid */
	void qrcode(String uniqid, Req r) throws IOException, JSONException {
		JSONObject c = find(channels(), "uniqid", uniqid);
		if (c == null) {
			r.send(404, "text/plain", new byte[0], null);
			return;
		}
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode("realcast://openChannel?channelId=" + c.getString("uniqid"),
					BarcodeFormat.QR_CODE, 200, 200);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		r.send(200, "image/png", png.toByteArray(), null);
	}

	/**
	 * A channel's scene (ck = uniqid) as a zip of scenes/uniqid, with Last-Modified; the short JSON
	 * messages where it can't be given, and status 304 when If-Modified-Since is not older. The
	 * metaio client (t=metaio) reads 304 from the JSON; others get HTTP 304. The tianyan client
	 * (any other t, "ty" channels, opened on tianyanShow.xml) gets its refusals as the bare word.
	 */
	private void scene(Req r) throws IOException, JSONException {
		JSONObject c = find(channels(), "uniqid", r.get("ck"));
		File dir = c == null ? null : new File(mServer.mDir, "scenes/" + c.getString("uniqid"));
		JSONObject user = find(mServer.mData.getJSONArray("users"), "accessToken", r.get("ut"));
		boolean metaio = "metaio".equals(r.get("t"));
		if (c == null) {
			refuse(r, "channel_not_exists");
			return;
		}
		if (c.getInt("private") == 1 && (user == null || c.isNull("author") || c.getInt("author") != user.getInt("id"))) {
			refuse(r, "access_restrictions");
			return;
		}
		if (!new File(dir, metaio ? "index.xml" : "tianyanShow.xml").isFile()) {
			refuse(r, metaio ? "empty_channel" : "ar_is_null");
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		long modified = c.getLong("scene_time") * 1000;
		String since = r.header("If-Modified-Since");
		boolean fresh = false;
		try {
			fresh = since != null && http.parse(since).getTime() >= modified;
		} catch (java.text.ParseException e) {
			// not a date: send the scene
		}
		if (fresh && metaio) {
			mServer.ok(r, new JSONObject().put("status", 304));
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Last-Modified", http.format(new Date(modified)));
		if (fresh) {
			r.send(304, "application/zip", new byte[0], headers);
			return;
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			out.putNextEntry(new ZipEntry(f.getName()));
			out.write(Files.readAllBytes(f.toPath()));
			out.closeEntry();
		}
		out.close();
		r.send(200, "application/zip", zip.toByteArray(), headers);
	}

	/** A scene refused with message: JSON for the metaio client, the bare word for the others */
	private void refuse(Req r, String message) throws IOException, JSONException {
		if ("metaio".equals(r.get("t"))) {
			mServer.fail(r, message);
		} else {
			r.send(200, "text/plain", message.getBytes("UTF-8"), null);
		}
	}
}
