/*
 * Tests InterstitialAdEx through the same AdListener forwarding that MainActivity uses. It covers
 * which adapter init builds and when a received ad is shown at the logo. It also checks the count,
 * delay and one-show-per-ad limits of in-game shows, the next request a dismissal schedules, and
 * that callbacks for other ads are ignored.
 */
package com.valredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdExTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * One Timer is shared by every InterstitialAdEx in a test and cancelled afterwards so that its
	 * thread ends.
	 */
	private final Timer timer = new Timer();
	private InterstitialAdEx ex;
	private int shown = 0;

	/** Joins the callbacks to the InterstitialAdEx as the app does, counting the screens shown. */
	private final AdListener listener = new AdListener() {
		public void onReceiveAd(Ad ad) {
			ex.onReceiveAd(ad);
		}

		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			ex.onFailedToReceiveAd(ad);
		}

		public void onPresentScreen(Ad ad) {
			shown++;
		}

		public void onDismissScreen(Ad ad) {
			ex.onDismissScreen(ad, timer);
		}

		public void onLeaveApplication(Ad ad) {
		}
	};

	private InterstitialAdEx start(int type) {
		ex = new InterstitialAdEx(activity, listener, timer);
		ex.init("site", type);
		return ex;
	}

	@After
	public void stopTimer() {
		timer.cancel();
	}

	@Test
	public void initBuildsTheAdapterItsTypeNames() {
		assertTrue(start(InterstitialAdEx.AdmobMediationInterstitial).getInterstitialAd() instanceof AdmobInterstitial);
		assertTrue(start(InterstitialAdEx.MMediaInterstitial).getInterstitialAd() instanceof MMediaInterstitial);
		assertTrue(start(InterstitialAdEx.InmobiInterstitial).getInterstitialAd() instanceof InmobiInterstitial);
		// An unknown type such as 9 falls back to the AdMob adapter.
		assertTrue(start(9).getInterstitialAd() instanceof AdmobInterstitial);
	}

	@Test
	public void receivedAdIsShownAtTheLogoOnlyWhenSlotZeroIsOnAndVisible() {
		for (int type = 1; type <= 3; type++) {
			shown = 0;
			// Third slot zero is off, so the received ad is not shown; next it is on but hidden,
			// still not shown; only the third request, on and visible, is shown.
			UserInfo.parseCommand("1,0");
			start(type).getInterstitialAd().request();
			UserInfo.parseCommand("1,1");
			// start builds a fresh InterstitialAdEx, so the visibility set here applies to the ex
			// that is requested next.
			start(type).setInterstitialVisible(false);
			ex.getInterstitialAd().request();
			assertEquals("type " + type, 0, shown);
			start(type).getInterstitialAd().request();
			assertEquals("type " + type, 1, shown);
			// The command 1,1 gives third slot zero a total of 1, and the logo show uses it up,
			// leaving 0.
			assertEquals(0, UserInfo.getTotalOfThirdInterstialAd(0));
		}
	}

	@Test
	public void inGameShowKeepsCountAndDelayAndADismissedAdRequestsTheNext() throws Exception {
		// Third slot zero is off so nothing shows at the logo; third slot one is on with a delay
		// of 0 and a total of 2.
		UserInfo.parseCommand("1,0;3,1,0,2");
		start(InterstitialAdEx.AdmobMediationInterstitial).getInterstitialAd().request();
		ex.showInterstitialAdsInGame();
		// The second call finds the received ad already shown and shows nothing.
		ex.showInterstitialAdsInGame();
		assertEquals("one show per received ad", 1, shown);
		for (int second = 2; second <= 3; second++) {
			// the dismissed ad scheduled the next request on the timer, which posts it to the UI thread
			TestHost.await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
			// Running the posted request delivers the next ad before the show.
			shadowOf(Looper.getMainLooper()).idle();
			ex.showInterstitialAdsInGame();
		}
		assertEquals("the count of two is used up", 2, shown);

		// The command refills the total to 2 but sets a delay of 600, so only the delay can block
		// this show.
		UserInfo.parseCommand("3,1,600,2");
		ex.showInterstitialAdsInGame();
		assertEquals("inside the delay", 2, shown);
	}

	@Test
	public void callbacksForAnotherAdAreIgnored() {
		start(InterstitialAdEx.AdmobMediationInterstitial);
		// onReceiveAd returns whether the Ad was the adapter's own.
		assertFalse(ex.onReceiveAd(new InterstitialAd(activity, "other")));
		assertTrue(ex.onReceiveAd(ex.getInterstitialAd().getInterstitialAd()));
	}
}
