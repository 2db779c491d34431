package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the outside analytics SDK, which no registry serves: it records nothing and sends
 * nothing.
 */
public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
