package com.brivato.uncaughtexception;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that quitting can finish every one of them.
 */
public class CrashHandler {
	public static List<Activity> activities = new ArrayList<Activity>();
}
