// Stand-in for the Millennial Media SDK (not the real SDK): a fetch succeeds at once and reports
// an available ad; displaying it reports the overlay launched, then closed.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {
	private RequestListener listener;
	private boolean available = false;

	public MMInterstitial(Context context) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * The apid is dropped here; Millennial's SDK fetches ads for the apid set this way.
	 */
	public void setApid(String apid) {
	}

	public void fetch() {
		available = true;
		if (listener != null)
			listener.requestCompleted(this);
	}

	public boolean isAdAvailable() {
		return available;
	}

	public void display() {
		if (!available)
			return;
		available = false;
		if (listener != null) {
			listener.MMAdOverlayLaunched(this);
			listener.MMAdOverlayClosed(this);
		}
	}
}
