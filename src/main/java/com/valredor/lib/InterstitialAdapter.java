/*
 * Wraps one network's interstitial as an Ad, so InterstitialAdEx drives each network alike.
 */
package com.valredor.lib;

import com.google.ads.Ad;

public interface InterstitialAdapter extends Ad {
	public Ad getInterstitialAd();
	public void onPause();
	public void onResume();
	public void onDestory();
	public void show();
	public void request();
}
