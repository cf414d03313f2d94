// Stand-in for the AdMob SDK (not the real SDK): only the members this app calls.
package com.google.ads;

public interface Ad {
	boolean isReady();
	void loadAd(AdRequest request);
	void setAdListener(AdListener listener);
	void stopLoading();
}
