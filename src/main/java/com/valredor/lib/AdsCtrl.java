/*
 * Fallback hooks: put up a banner, or set up an interstitial of the given network type.
 */
package com.valredor.lib;

/**
 * Implemented by the app; UserInfo calls it when the featured ads fall back to the other networks.
 */
public interface AdsCtrl {
	public void onFailedToReceiveBannerAd();
	public void onFailedToReceiveInterstitialAd(int type);
}
