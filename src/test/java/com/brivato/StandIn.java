package com.brivato;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import standin.StandInServer;

/**
 * Starts one stand-in server for the tests and points the app's server setting at it.
 */
public final class StandIn {
	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0, new File("stubs/data/standin.json"));
		}
		System.setProperty("brivato.server", "http://127.0.0.1:" + server.port());
		new File("/sdcard/相格").mkdirs();
		return server;
	}

	static String http(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppKeys.server() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A code the stand-in issues to the network, taken from its authorize page. */
	static String code(String net) throws Exception {
		String page = http("/" + net + "/oauth2/authorize?redirect_uri=r", "");
		return page.substring(page.indexOf("code=") + 5, page.indexOf('"', page.indexOf("code=")));
	}

	/** An access token the stand-in issues to the network for one of its codes. */
	static String token(String net) throws Exception {
		return new JSONObject(http("/" + net + "/oauth2/access_token", "code=" + code(net))).getString("access_token");
	}
}
