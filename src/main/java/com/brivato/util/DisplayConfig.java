package com.brivato.util;

/**
 * Display figures, set by SelectModeActivity from the screen's metrics.
 */
public class DisplayConfig {
	public static int screenWidth;
	public static int screenHeight;
	// screen height / 480
	public static float scale480;
	// screen width / 320
	public static float scale320;
	// screen height / 854
	public static float heightScale854;
	// screen width / 480
	public static float scale = 1;
	public static float density = 1;
}
