/*
 * Adapts an MMInterstitial to InterstitialAdapter. Its RequestListener callbacks are turned into
 * AdListener calls that pass this object as the Ad, which matches what getInterstitialAd returns,
 * so InterstitialAdEx's identity checks succeed. request and loadAd clear m_bIsReceived and fetch,
 * and a success callback sets it before notifying the listener. show posts display to the UI
 * thread.
 */
package com.valredor.lib;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.RequestListener;

public class MMediaInterstitial implements InterstitialAdapter, RequestListener {
	
	private MMInterstitial interstitialView = null;
	private AdListener adListener = null;
	private String m_cSiteId = null;
	/**
	 * Returned by isReady; cleared on each fetch and set only when the view reports an ad
	 * available.
	 */
	private boolean m_bIsReceived = false;
	private boolean DEBUG = false;
	private Activity cActivity;
	
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestory() {
		if (interstitialView != null) {
			// Once cleared, request, loadAd and show do nothing.
			interstitialView = null;
		}
	}

	@Override
	public void setAdListener(AdListener l) {
		adListener = l;
	}

	/**
	 * The AdRequest argument is not used; this behaves like request.
	 */
	@Override
	public void loadAd(AdRequest request) {
		if (interstitialView != null) {
			interstitialView.setApid(m_cSiteId);
			m_bIsReceived = false;
			interstitialView.fetch();
		}
	}

	@Override
	public void stopLoading() {
		
	}

	@Override
	public boolean isReady() {
		return m_bIsReceived;
	}

	@Override
	public void show() {
		if (interstitialView != null) {
			cActivity.runOnUiThread(new Runnable() {
				public void run() {
					// onDestory may have cleared the view before this runs
					if (interstitialView != null) {
						interstitialView.display();
					}
				}
			});
		}
	}

	@Override
	public void request() {
		if (interstitialView != null) {
			interstitialView.setApid(m_cSiteId);
			m_bIsReceived = false;
			interstitialView.fetch();
		}
	}

	@Override
	public Ad getInterstitialAd() {
		// Returns itself because every listener call passes this as the Ad.
		return this;
	}

	@Override
	public void MMAdOverlayLaunched(MMAd mmAd) {
		if (adListener != null) {
			adListener.onPresentScreen(this);
		}
	}

	@Override
	public void MMAdRequestIsCaching(MMAd mmAd) {
		
	}

	@Override
	public void requestCompleted(MMAd mmAd) {
		if (adListener != null) {
			if (interstitialView.isAdAvailable()) { 
				// The flag is set before onReceiveAd, so isReady() reads true inside that callback.
				// With no listener set it never becomes true.
				m_bIsReceived = true;
				adListener.onReceiveAd(this);
				if (DEBUG) {
					Log.d("mMedia", "Recevie ad.");
				}
			}
		}
	}

	@Override
	public void requestFailed(MMAd mmAd, MMException exception) {
		if (adListener != null) {
			// A failed request still counts as received when the view already has an ad available.
			if (interstitialView.isAdAvailable()) { 
				m_bIsReceived = true;
				adListener.onReceiveAd(this);
				if (DEBUG) {
					Log.d("mMedia", "Recevie ad.");
				}
			} else {
				// error code 11 is reported as a network error
				if (exception.getCode() == 11) {
					adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
					if (DEBUG) {
						Log.d("mMedia", "Net work error.");
					}
				} else {
					adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
					if (DEBUG) {
						Log.d("mMedia", "Ad no fill.");
					}
				}
			}
		}
	}

	@Override
	public void MMAdOverlayClosed(MMAd mmAd) {
		if (adListener != null) {
			adListener.onDismissScreen(this);
		}
	}

	@Override
	public void onSingleTap(MMAd mmAd) {
		
	}
	
	/**
	 * Registers itself as the view's listener so the request callbacks above arrive here.
	 */
	public MMediaInterstitial(Activity cActivity, String siteId) {
		this.cActivity = cActivity;
		interstitialView = new MMInterstitial(cActivity);
		interstitialView.setListener(this);
		m_cSiteId = siteId;
	}
}
