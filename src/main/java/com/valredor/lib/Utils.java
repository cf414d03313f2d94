/*
 * Offers store-rating, app-search and statistics actions, all through the activity given to init,
 * which must be called first; otherwise mActivity is null and these calls fail.
 */
package com.valredor.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Utils {

	private static Activity mActivity = null;

	public static void init(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The store link follows FeaturedAds.mIsAmazonPlatform: the Amazon store page when set,
	 * otherwise a market URI, each keyed by the package name.
	 */
	private static Uri getAppUri() {
		if (FeaturedAds.mIsAmazonPlatform) // AmazonStore
			return Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
					+ mActivity.getApplication().getPackageName());
		else
			return Uri.parse("market://details?id="
					+ mActivity.getPackageName());
	}

	public static void appRate() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent it = new Intent(Intent.ACTION_VIEW, getAppUri());
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A device without an app for the link only logs the exception instead of
				// crashing.
				try {
					mActivity.startActivity(it);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void searchApps() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.startActivity(new Intent(mActivity, SearchApps.class));
			}
		});
	}

	/**
	 * A positive cust sends its number and the package name; zero or less sends the adbuild path
	 * with the package name and a fixed suffix.
	 */
	public static void sendStatistics(int cust) {
		if (cust > 0)
			WebConn.connectHost(mActivity, FeaturedAds.HostHeadUrl + "/w/BasCount/cust" 
				+ cust + "?pd=" + mActivity.getPackageName());
		else
			WebConn.connectHost(mActivity, FeaturedAds.HostHeadUrl
					+ "/w/BasCount/adbuild?b=" + mActivity.getPackageName() + ",130523");
	}
}
