/*
 * Checks the three InterstitialAdapter classes against one contract. After request, the listener
 * must hear onReceiveAd carrying the adapter's own Ad while isReady is true, and show must present
 * and then dismiss. A second test checks how each network's failure codes map to
 * AdRequest.ErrorCode.
 */
package com.valredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.inmobi.androidsdk.IMAdRequest;
import com.millennialmedia.android.MMException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh activity and a fresh
	 * event list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();

	/** Records each callback with the Ad it carries and whether the adapter is ready then. */
	private InterstitialAdapter listen(final InterstitialAdapter adapter) {
		adapter.setAdListener(new AdListener() {
			public void onReceiveAd(Ad ad) {
				// InterstitialAdEx ignores callbacks whose Ad is not its adapter's
				// getInterstitialAd, so each adapter must pass exactly that object.
				assertSame(adapter.getInterstitialAd(), ad);
				events.add("received ready=" + adapter.isReady());
			}

			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
				events.add("failed " + error);
			}

			public void onPresentScreen(Ad ad) {
				events.add("present");
			}

			public void onDismissScreen(Ad ad) {
				events.add("dismiss");
			}

			public void onLeaveApplication(Ad ad) {
				events.add("leave");
			}
		});
		return adapter;
	}

	@Test
	public void eachAdapterReportsAReadyAdThenItsScreen() {
		InterstitialAdapter[] adapters = { new AdmobInterstitial(activity, "a"),
				new MMediaInterstitial(activity, "m"), new InmobiInterstitial(activity, "i") };
		for (InterstitialAdapter adapter : adapters) {
			// Cleared for each adapter so that each one is judged on its own three events.
			events.clear();
			listen(adapter).request();
			adapter.show();
			assertEquals(adapter.getClass().getSimpleName(), List.of("received ready=true", "present", "dismiss"), events);
		}
	}

	@Test
	public void failureCodesAreMapped() {
		MMediaInterstitial mmedia = (MMediaInterstitial) listen(new MMediaInterstitial(activity, "m"));
		// MMException 11 is expected to arrive as NETWORK_ERROR and 5 as NO_FILL; the InMobi codes
		// keep their names, and InMobi's leave callback is passed on as well.
		mmedia.requestFailed(null, new MMException(11));
		mmedia.requestFailed(null, new MMException(5));
		InmobiInterstitial inmobi = (InmobiInterstitial) listen(new InmobiInterstitial(activity, "i"));
		inmobi.onAdRequestFailed(null, IMAdRequest.ErrorCode.INVALID_REQUEST);
		inmobi.onAdRequestFailed(null, IMAdRequest.ErrorCode.INTERNAL_ERROR);
		inmobi.onAdRequestFailed(null, IMAdRequest.ErrorCode.NO_FILL);
		inmobi.onLeaveApplication(null);
		assertEquals(List.of("failed NETWORK_ERROR", "failed NO_FILL", "failed INVALID_REQUEST",
				"failed INTERNAL_ERROR", "failed NO_FILL", "leave"), events);
	}
}
