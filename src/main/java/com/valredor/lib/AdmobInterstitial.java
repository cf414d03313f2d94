/*
 * Adapts a Google ads InterstitialAd to InterstitialAdapter by forwarding each call to the single
 * InterstitialAd built in the constructor.
 */
package com.valredor.lib;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * AdMob's callbacks are already AdListener calls, so the listener is set on the InterstitialAd
 * itself and getInterstitialAd returns that InterstitialAd, the Ad those callbacks carry.
 */
public class AdmobInterstitial implements InterstitialAdapter {
	private InterstitialAd interstitial;
	private Activity cActivity;

	public AdmobInterstitial(Activity activity, String adUnitId) {
		cActivity = activity;
		interstitial = new InterstitialAd(activity, adUnitId);
	}

	@Override
	public boolean isReady() {
		return interstitial.isReady();
	}

	@Override
	public void loadAd(AdRequest request) {
		interstitial.loadAd(request);
	}

	@Override
	public void setAdListener(AdListener l) {
		interstitial.setAdListener(l);
	}

	@Override
	public void stopLoading() {
		interstitial.stopLoading();
	}

	/**
	 * Pause and resume do nothing for this network.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {
		// Destroying only stops a load in progress; the InterstitialAd object itself is kept.
		interstitial.stopLoading();
	}

	@Override
	public void show() {
		// The show is posted to the activity's UI thread, so callers on any thread can use this
		// method.
		cActivity.runOnUiThread(new Runnable() {
			public void run() {
				interstitial.show();
			}
		});
	}

	@Override
	public void request() {
		// Each request uses a fresh, empty AdRequest.
		loadAd(new AdRequest());
	}

	@Override
	public Ad getInterstitialAd() {
		return interstitial;
	}
}
