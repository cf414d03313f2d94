// Stand-in for the InMobi SDK (not the real SDK): a request succeeds at once and reports a ready
// ad; showing it reports the screen shown, then dismissed.
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMAdInterstitial {
	public enum State { INIT, READY }

	private IMAdInterstitialListener listener;
	private State state = State.INIT;

	/**
	 * Ignores the activity and site id; InMobi's SDK requests its ads under that site id.
	 */
	public IMAdInterstitial(Activity activity, String siteId) {
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	public void loadNewAd(IMAdRequest request) {
		state = State.READY;
		if (listener != null)
			listener.onAdRequestLoaded(this);
	}

	public void stopLoading() {
	}

	public void destroy() {
		state = State.INIT;
	}

	public void show() {
		if (state != State.READY)
			return;
		state = State.INIT;
		if (listener != null) {
			listener.onShowAdScreen(this);
			listener.onDismissAdScreen(this);
		}
	}
}
