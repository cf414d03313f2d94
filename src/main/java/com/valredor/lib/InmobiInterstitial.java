/*
 * Wraps an InMobi interstitial behind InterstitialAdapter so callers can drive it with AdMob-style
 * calls and get AdMob AdListener callbacks. It registers itself as the InMobi listener and
 * forwards each InMobi event to the AdListener, passing itself as the Ad. onDestory releases the
 * InMobi ad, and after that the null-guarded methods do nothing.
 */
package com.valredor.lib;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

public class InmobiInterstitial implements InterstitialAdapter , IMAdInterstitialListener {
	public static final int AD_REQUEST_FAILED = 102;
	public static final int AD_REQUEST_SUCCEEDED = 101;
	public static final int ON_CLICK = 106;
	public static final int ON_DISMISS_MODAL_AD = 104;
	public static final int ON_LEAVE_APP = 105;
	public static final int ON_SHOW_MODAL_AD = 103;
	private IMAdInterstitial interstitial;
	private AdListener adListener = null;
	private Activity cActivity;
	
	public boolean isReady() {
		// True only while InMobi reports the READY state.
		if (interstitial.getState() == IMAdInterstitial.State.READY)
			return true;
		return false;
	}

	public InmobiInterstitial(Activity activity,String site_id) {
		cActivity = activity;
		interstitial = new IMAdInterstitial(activity, site_id);
		interstitial.setIMAdInterstitialListener(this);
	}

    @Override
    public void loadAd(AdRequest request) {
        if (interstitial != null) {
            interstitial.loadNewAd(null);
        }        
    }

    @Override
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    @Override
    public void stopLoading() {
        if (interstitial != null) {
            interstitial.stopLoading();
        }    
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onDestory() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }    
    }

    @Override
    public void show() {
        if (interstitial != null) {
            // Hands the show call to the UI thread of the activity given at construction.
            cActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // onDestory may have cleared the ad before this runs
                    if (interstitial != null) {
                        interstitial.show();
                    }
                }
                
            });
        }     
    }

    @Override
    public void request() { 
        loadAd(null);
    }

    @Override
    public Ad getInterstitialAd() {
        // Returns this adapter, the same object every listener callback receives as its Ad.
        return this;
    }

    //inmobi interstitial zone
	@Override
	public void onLeaveApplication(IMAdInterstitial ad) {
		if (adListener != null) {
            adListener.onLeaveApplication(this);
        }    
	}

    @Override
    public void onAdRequestFailed(IMAdInterstitial ad, IMAdRequest.ErrorCode errorCode) {
        if (adListener != null) {
            if (errorCode == IMAdRequest.ErrorCode.INVALID_REQUEST) {
                adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
            } else if (errorCode == IMAdRequest.ErrorCode.INTERNAL_ERROR) {
                adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INTERNAL_ERROR);
            } else {
                adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
            }
        }
    }

    @Override
    public void onAdRequestLoaded(IMAdInterstitial ad) {
        if (adListener != null) {
            adListener.onReceiveAd(this);
        }    
    }

    @Override
    public void onDismissAdScreen(IMAdInterstitial ad) {
        if (adListener != null) {
            adListener.onDismissScreen(this);
        }    
    }

    @Override
    public void onShowAdScreen(IMAdInterstitial ad) {
        if (adListener != null) {
            adListener.onPresentScreen(this);
        }    
    }
	

}
