package com.brivato;

/**
 * The app's keys at the networks, and the address of the servers it calls.
 */
public class AppKeys {
	public static String tencentAppKey = "YOUR_TENCENT_APP_KEY";
	public static String tencentAppSecret = "YOUR_TENCENT_APP_SECRET";
	public static String tencentRedirectUri = "http://brivato.example/tencent_callback";
	public static String sinaAppKey = "YOUR_SINA_APP_KEY";
	public static String sinaRedirectUri = "http://brivato.example/sina_callback";
	public static String kaixinAppKey = "YOUR_KAIXIN_APP_KEY";
	public static String kaixinRedirectUri = "http://brivato.example/kaixin_callback";

	/**
	 * The base address of the back end and the networks, from the setting brivato.server.
	 */
	public static String server() {
		return System.getProperty("brivato.server", "");
	}
}
