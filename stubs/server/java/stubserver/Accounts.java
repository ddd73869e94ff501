package stubserver;

import java.io.IOException;

import org.json.JSONException;

import stubserver.StubServer.Req;

/**
 * Account calls of the replacement server (see StubServer).
 */
class Accounts {
	private final StubServer mServer;

	Accounts(StubServer server) {
		mServer = server;
	}

	/** Handles one API call; false when the path is not an account call */
	boolean handle(String api, Req r) throws IOException, JSONException {
		return false;
	}
}
