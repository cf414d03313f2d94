/*
 * Shows a full-screen splash picture and connects the ad library to it. onCreate registers this
 * activity as UserInfo's AdsCtrl, builds one InterstitialAdEx that shares the activity's Timer,
 * and starts the featured-ads load. When the featured ads fall back, the AdsCtrl callbacks either
 * add a bottom banner or give the InterstitialAdEx a site id for its network type. The menu and
 * lifecycle methods forward to these same objects.
 */
package com.games.msplash;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.valredor.lib.AdsCtrl;
import com.valredor.lib.FeaturedAds;
import com.valredor.lib.InterstitialAdEx;
import com.valredor.lib.UserInfo;
import com.valredor.lib.Utils;

import java.util.Timer;

public class MainActivity extends Activity implements AdsCtrl, AdListener {
	// The app's site ids on each ad network.
	private static final String ADMOB_ID = "a151234567890ab";
	private static final String MMEDIA_ID = "123456";
	private static final String INMOBI_ID = "4028cba631234567890123456789abcd";

	/**
	 * Each string resource id serves as both the menu item's id and its title, which is how
	 * onOptionsItemSelected tells the items apart.
	 */
	private static final int[] MENU = { R.string.load_home_ads, R.string.show_interstitial_ad,
			R.string.hide_home_ads, R.string.hide_interstitial_ad, R.string.more_games, R.string.rate };

	private RelativeLayout layout;
	private Timer timer;
	private InterstitialAdEx interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is kept in a field so that a banner can later be laid over the splash.
		layout = new RelativeLayout(this);
		ImageView splash = new ImageView(this);
		splash.setImageResource(R.drawable.ic_splash);
		splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(splash, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// Order matters: Utils is set up and this activity is registered as the fallback target
		// before the load starts, so any fallback the load raises reaches this activity's AdsCtrl
		// methods.
		Utils.init(this);
		UserInfo.setcAdsCtrlInterface(this);
		timer = new Timer();
		// The activity is passed as the AdListener, so the interstitial's callbacks come back
		// through this class.
		interstitialAd = new InterstitialAdEx(this, this, timer);
		FeaturedAds.loadFeaturedAds(this, getString(R.string.home_url));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int id : MENU)
			menu.add(Menu.NONE, id, Menu.NONE, id);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.load_home_ads:
			FeaturedAds.showFeaturedAdsInGame();
			return true;
		case R.string.show_interstitial_ad:
			interstitialAd.showInterstitialAdsInGame();
			return true;
		case R.string.hide_home_ads:
			FeaturedAds.setFeaturedAdsVisible(false);
			return true;
		case R.string.hide_interstitial_ad:
			interstitialAd.setInterstitialVisible(false);
			return true;
		case R.string.more_games:
			Utils.searchApps();
			return true;
		case R.string.rate:
			Utils.appRate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		interstitialAd.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		interstitialAd.onResume(timer);
	}

	@Override
	protected void onDestroy() {
		interstitialAd.onDestory();
		// Timer.cancel discards any tasks still scheduled on the shared timer, such as a pending
		// interstitial request, so none of them run after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	// AdsCtrl: called from a background thread when the featured ads fall back.
	public void onFailedToReceiveBannerAd() {
		runOnUiThread(new Runnable() {
			public void run() {
				AdView banner = new AdView(MainActivity.this, AdSize.BANNER, ADMOB_ID);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						banner.getLayoutParams().width, banner.getLayoutParams().height);
				// Anchored bottom-centre, the banner sits over the lower edge of the splash
				// instead of pushing it aside.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layout.addView(banner, params);
				banner.loadAd(new AdRequest());
			}
		});
	}

	public void onFailedToReceiveInterstitialAd(int type) {
		// Any type other than the two named here, AdmobMediationInterstitial included, gets
		// ADMOB_ID.
		String siteId = type == InterstitialAdEx.MMediaInterstitial ? MMEDIA_ID
				: type == InterstitialAdEx.InmobiInterstitial ? INMOBI_ID : ADMOB_ID;
		interstitialAd.init(siteId, type);
	}

	// AdListener: the interstitial's callbacks go to the InterstitialAdEx.
	public void onReceiveAd(Ad ad) {
		interstitialAd.onReceiveAd(ad);
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		interstitialAd.onFailedToReceiveAd(ad);
	}

	public void onDismissScreen(Ad ad) {
		// The timer is passed along so that a dismissed ad can schedule the next request on it.
		interstitialAd.onDismissScreen(ad, timer);
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onLeaveApplication(Ad ad) {
	}
}
