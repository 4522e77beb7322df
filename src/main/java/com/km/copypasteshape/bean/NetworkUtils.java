/*
 * Two connectivity checks: isConnected asks the system for an active, connected network, and
 * connectionReachable sends an HTTP request to ImageAPI.server with five-second timeouts.
 */
package com.km.copypasteshape.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the backgrounds server answers at all. Runs off the main thread.
	 */
	public static boolean connectionReachable() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ImageAPI.server).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			int code = connection.getResponseCode();
			connection.disconnect();
			// Any HTTP status counts as reachable, even an error status; getResponseCode gives -1
			// for a reply that is not valid HTTP.
			return code > 0;
		} catch (IOException e) {
			return false;
		}
	}
}
