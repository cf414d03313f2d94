/*
 * Fire-and-forget: each call starts its own thread, and any failure there is only printed.
 */
package com.valredor.lib;

import android.content.Context;

import java.io.InputStream;

public class WebConn {

	/**
	 * Reports one hit to url on a background thread, reading and dropping the answer; does
	 * nothing while the network is down.
	 */
	public static void connectHost(Context context, final String url) {
		if (!FeaturedAds.isNetWorkAvailable(context))
			return;
		new Thread() {
			public void run() {
				try {
					// getInputStream sends the request; the caller never waits for it.
					InputStream in = HttpClient.open(url).getInputStream();
					while (in.read() != -1)
						;
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
