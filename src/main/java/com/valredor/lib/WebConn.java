package com.valredor.lib;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout((int) FeaturedAds.ConnectTime);
					conn.setReadTimeout((int) FeaturedAds.ConnectTime);
					InputStream in = conn.getInputStream();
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
