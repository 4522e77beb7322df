/*
 * Stand-in for the ad service's client library, which can't be had here. No ad is ever ready,
 * and show() shows nothing.
 */
package com.dexati.adclient;

import android.content.Context;

public class AdMobManager {

	public static boolean isReady(Context context) {
		return false;
	}

	public static void show() {
	}
}
