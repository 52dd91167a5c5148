package com.brivato;

import java.io.File;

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
}
