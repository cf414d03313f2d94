// Stand-in for the InMobi SDK (not the real SDK): only the members this app calls.
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {
	void onAdRequestFailed(IMAdInterstitial ad, IMAdRequest.ErrorCode error);
	void onAdRequestLoaded(IMAdInterstitial ad);
	void onShowAdScreen(IMAdInterstitial ad);
	void onDismissAdScreen(IMAdInterstitial ad);
	void onLeaveApplication(IMAdInterstitial ad);
}
