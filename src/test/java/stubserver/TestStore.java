/*
 * Rewrites the "praise" value of each listed channel id to JSON null inside the shared stub
 * server's channel data, while holding the server's monitor.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/** Changes to the replacement server's store that the app itself can't make */
public class TestStore {

	/** The server then sends these channels' like counts as null, which the app can't read */
	public static void blankPraise(int... channels) throws JSONException {
		StubServer server = StubServer.shared();
		// Code that also synchronizes on the server object never sees the channel list half
		// changed.
		synchronized (server) {
			for (JSONObject c : StubServer.list(server.mData.getJSONArray("channels"))) {
				for (int id : channels) {
					// Every listed id is compared with every channel, so duplicate ids or ids
					// missing from the store change nothing more.
					if (c.getInt("id") == id) {
						c.put("praise", JSONObject.NULL);
					}
				}
			}
		}
	}
}
