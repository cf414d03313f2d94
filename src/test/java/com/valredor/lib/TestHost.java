/*
 * Fallback registers itself with UserInfo when constructed, so the newest Fallback is the one that
 * receives callbacks.
 */
package com.valredor.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the network as a device has it, the app's fallback callbacks, waiting. */
public class TestHost {
	/** Sets the network up, connected as a device has it, or down. */
	public static void network(boolean connected) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// No active network info means no connection; up means a connected Wi-Fi network.
		shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Checks once, then up to 750 more times 20 ms apart, about 15 seconds in all, before failing
	 * through assertTrue.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 750 && !met; i++) {
			Thread.sleep(20);
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	/** Records the fallback callbacks that UserInfo makes. */
	public static class Fallback implements AdsCtrl {
		/**
		 * Synchronized because UserInfo can call back from a loading thread while the test reads
		 * the list.
		 */
		public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

		public Fallback() {
			UserInfo.setcAdsCtrlInterface(this);
		}

		public void onFailedToReceiveBannerAd() {
			calls.add("banner");
		}

		public void onFailedToReceiveInterstitialAd(int type) {
			calls.add("interstitial " + type);
		}
	}
}
