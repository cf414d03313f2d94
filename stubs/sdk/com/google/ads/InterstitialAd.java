// Stand-in for the AdMob SDK (not the real SDK): a request succeeds at once and reports a ready
// ad; showing it reports the screen shown, then dismissed.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	private AdListener listener;
	private boolean ready = false;

	/**
	 * Ignores both arguments; the SDK requests ads for that ad unit id.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public boolean isReady() {
		return ready;
	}

	public void loadAd(AdRequest request) {
		ready = true;
		if (listener != null)
			listener.onReceiveAd(this);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void stopLoading() {
	}

	public void show() {
		if (!ready)
			return;
		ready = false;
		if (listener != null) {
			listener.onPresentScreen(this);
			listener.onDismissScreen(this);
		}
	}
}
