/*
 * Runs the whole app under Robolectric, with the ad server on port 8080 serving the featured-ads
 * list. The test waits for the logo ad, the banner and the logo interstitial. It then clicks every
 * menu item, checking what each one starts or counts, and finally walks the activity through
 * pause, resume and destroy.
 */
package com.games.msplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.valredor.lib.FeaturedActivity;
import com.valredor.lib.SearchApps;
import com.valredor.lib.TestHost;
import com.valredor.lib.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import adserver.AdServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Android launches MainActivity, here with the ad server stand-in on home_url's port
 * and the network connected. Run alone, it prints what the user would see.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private MainActivity app;

	/**
	 * Idles the main looper first so that a banner posted with runOnUiThread gets added, then
	 * looks for an AdView among the children of the activity's RelativeLayout.
	 */
	private View banner() {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = (ViewGroup) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof AdView)
				return layout.getChildAt(i);
		return null;
	}

	/**
	 * Returns a store link as its URI text, and an activity start as the class name.
	 */
	private String started() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
	}

	private boolean click(Menu menu, int id) {
		return app.onOptionsItemSelected(menu.findItem(id));
	}

	@Test
	public void startLoadsTheAdsShowsTheBannerAndServesTheMenu() throws Exception {
		AdServer server = new AdServer(8080, Path.of("stubs/server/adserver/ads.txt"));
		try {
			TestHost.network(true);
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			app = controller.get();
			// A one-element array lets the lambda keep the started Intent, since captured locals
			// must be effectively final.
			Intent[] logo = new Intent[1];
			TestHost.await(() -> (logo[0] = shadowOf(app).getNextStartedActivity()) != null);
			assertEquals("the first ad at the logo", FeaturedActivity.class.getName(), logo[0].getComponent().getClassName());
			System.out.println("ad list loaded, the first ad shown; pictures: " + String.join(", ", app.getFilesDir().list()));
			TestHost.await(() -> banner() != null && banner().getVisibility() == View.VISIBLE);
			// the AdMob interstitial, first requested after 5 s, is shown at the logo
			TestHost.await(() -> banner() != null && UserInfo.getTotalOfThirdInterstialAd(0) == 0);

			RoboMenu menu = new RoboMenu(app);
			app.onCreateOptionsMenu(menu);
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < menu.size(); i++)
				titles.add(menu.getItem(i).getTitle().toString());
			System.out.println("banner shown; menu: " + titles);
			assertEquals(List.of("Home ad", "Interstitial ad", "Hide home ads", "Hide interstitial ads", "More games", "Rate"), titles);

			assertTrue(click(menu, R.string.load_home_ads));
			assertEquals(FeaturedActivity.class.getName(), started());
			// Each in-game home ad takes one from home slot one's count: the served list leaves 3,
			// so one show leaves 2.
			assertEquals(2, UserInfo.getTotalOfHomeInterstialAd(1));
			// the dismissed logo interstitial asked for the next one: shown in game once it is in
			TestHost.await(() -> banner() != null && click(menu, R.string.show_interstitial_ad)
					&& UserInfo.getTotalOfThirdInterstialAd(1) == 1);
			assertTrue(click(menu, R.string.hide_home_ads) && click(menu, R.string.hide_interstitial_ad));
			click(menu, R.string.more_games);
			// The more-games item opens SearchApps; the Rate item opens this package's store page.
			assertEquals(SearchApps.class.getName(), started());
			click(menu, R.string.rate);
			assertEquals("market://details?id=com.games.msplash", started());
			// Driving the lifecycle runs the onPause, onResume and onDestroy forwarding, and
			// onDestroy also cancels the shared Timer.
			controller.pause().resume().destroy();
		} finally {
			// Stopping the server in finally frees port 8080 for later tests even when an
			// assertion fails.
			server.stop();
		}
	}
}
