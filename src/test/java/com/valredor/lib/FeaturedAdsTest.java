/*
 * Tests FeaturedAds against the ad server that serves ads.txt. It covers the list and picture
 * load, the fallbacks, the logo and in-game shows, the mIsAmazonPlatform store links, and
 * FeaturedActivity's touch areas and time-out. UserInfo and FeaturedAds keep static state, so
 * start resets the commands and stop restores the flags a test may change.
 */
package com.valredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturedAdsTest {
	static final Path DATA = Path.of("stubs/server/adserver/ads.txt");
	private AdServer server;
	private Activity activity;
	private TestHost.Fallback fallback;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server pick a free port, which is read back through port().
		server = new AdServer(0, DATA);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		fallback = new TestHost.Fallback();
		// The same command runs before every test, so counts and delays changed by an earlier test
		// never carry over.
		UserInfo.parseCommand("0,1;1,0;2,0,480,1;3,0,0,0;4,none");
	}

	@After
	public void stop() {
		server.stop();
		FeaturedAds.mIsAmazonPlatform = false;
		FeaturedAds.setFeaturedAdsVisible(true);
	}

	/** Loads the featured ads as the app does, waiting for the list and the pictures. */
	private void load(AdServer from) throws Exception {
		// The network must be up; otherwise the load falls back at once without fetching anything.
		TestHost.network(true);
		FeaturedAds.loadFeaturedAds(activity, "localhost:" + from.port());
		// A fallback call shows that the list has been handled; joining the threads named loading
		// then waits for the pictures to be written.
		TestHost.await(() -> !fallback.calls.isEmpty());
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("loading"))
				thread.join();
	}

	private Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void loadFillsTheListAppliesRowZeroSkipsAnInstalledTargetAndSavesThePicture() throws Exception {
		// An installed target package is left out of the list, which leaves only the bsplash
		// entry.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.games.csplash";
		shadowOf(activity.getPackageManager()).installPackage(installed);
		load(server);
		assertEquals(1, FeaturedAds.pAdsInfoList.size());
		assertEquals("com.games.bsplash", FeaturedAds.getCurAdsInfo().mTargetPackageName);
		assertEquals("png", UserInfo.getFeaturedAdsPictureExtension());
		assertEquals(3, UserInfo.getTotalOfHomeInterstialAd(1));
		// The picture is saved under the ad's .pkg file name and has the same size in bytes as
		// blue.png.
		assertEquals(Files.size(DATA.resolveSibling("blue.png")), new File(activity.getFilesDir(), "blue.pkg").length());
		assertEquals("shown at the logo", FeaturedActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(List.of("banner", "interstitial 1"), fallback.calls);
	}

	@Test
	public void noNetworkOrADeadServerFallsBack() throws Exception {
		// With the network down, the banner fallback arrives before loadFeaturedAds returns.
		TestHost.network(false);
		FeaturedAds.loadFeaturedAds(activity, "localhost:" + server.port());
		assertEquals("at once", List.of("banner"), fallback.calls);
		server.stop();
		fallback = new TestHost.Fallback();
		// Against a stopped server only the banner fallback comes, and the list stays empty.
		load(server);
		assertEquals(List.of("banner"), fallback.calls);
		assertTrue(FeaturedAds.pAdsInfoList.isEmpty());
	}

	@Test
	public void hiddenFeaturedAdsAreNotShownAtTheLogo() throws Exception {
		FeaturedAds.setFeaturedAdsVisible(false);
		load(server);
		// Hidden ads are still downloaded; only the logo show is skipped.
		assertTrue(new File(activity.getFilesDir(), "blue.pkg").exists());
		assertNull(nextStarted(activity));
	}

	@Test
	public void inGameShowUsesHomeSlotOnesCountAndDelay() throws Exception {
		load(server);
		nextStarted(activity);
		FeaturedAds.showFeaturedAdsInGame();
		assertEquals(FeaturedActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(2, UserInfo.getTotalOfHomeInterstialAd(1));
		// A delay of 600 blocks the next show right after one; after that, a total of 0 blocks it
		// too, so no Intent is started.
		UserInfo.parseCommand("2,1,600,2");
		FeaturedAds.showFeaturedAdsInGame();
		UserInfo.parseCommand("2,1,0,0");
		FeaturedAds.showFeaturedAdsInGame();
		assertNull(nextStarted(activity));
	}

	@Test
	public void amazonBuildReadsTheTargetAfterP() throws Exception {
		Path amazon = Files.createTempFile("amazon", ".txt");
		// Rewrites every store prefix in the list, so the targets must be read after the p
		// parameter.
		Files.writeString(amazon, Files.readString(DATA).replace("market://details?id=", "http://www.amazon.com/gp/mas/dl/android?p="));
		AdServer amazonServer = new AdServer(0, amazon);
		FeaturedAds.mIsAmazonPlatform = true;
		load(amazonServer);
		amazonServer.stop();
		// Nothing is installed here, so both entries stay in the list and the second entry's
		// target is checked.
		assertEquals("com.games.csplash", FeaturedAds.pAdsInfoList.get(1).mTargetPackageName);
		Utils.init(activity);
		Utils.appRate();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.games.msplash", nextStarted(activity).getDataString());
		// With checkActivities on, a start that no activity resolves fails, and appRate then
		// starts nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		Utils.appRate();
		assertNull("no app opens the store page", nextStarted(activity));
	}

	private FeaturedActivity showAd() throws Exception {
		load(server);
		nextStarted(activity);
		return Robolectric.buildActivity(FeaturedActivity.class).setup().get();
	}

	/** Touches the middle of an area given in the picture's pixels (320x480). */
	private void touch(Activity ad, FeaturedAds.CRect area) {
		View view = ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		// Maps picture coordinates to the view, the inverse of onTouch: for an area from 0 to 100
		// across and a 640-wide view, x is 50 * 640 / 320 = 100.
		float x = (area.left + area.right) / 2f * view.getWidth() / 320;
		float y = (area.top + area.bottom) / 2f * view.getHeight() / 480;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		assertFalse(ad.isFinishing());
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void adScreenClosesInTheCloseAreaAndAfterItsShowTime() throws Exception {
		FeaturedActivity ad = showAd();
		touch(ad, FeaturedAds.mCloseBtn);
		assertTrue(ad.isFinishing());
		assertNull(nextStarted(ad));

		ad = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		// Five idle seconds leave the screen open and one more second closes it, matching a show
		// time of 6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("after the ad's 6 seconds", ad.isFinishing());
	}

	@Test
	public void adScreenFreeAreaReportsTheTrafficAndOpensTheStoreLink() throws Exception {
		FeaturedActivity ad = showAd();
		touch(ad, FeaturedAds.mFreeAdsBtn);
		assertTrue(ad.isFinishing());
		Intent store = nextStarted(ad);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.games.bsplash", store.getDataString());

		// The failing start is caught inside onTouch, so the screen still finishes.
		shadowOf(ad.getApplication()).checkActivities(true);
		ad = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
		touch(ad, FeaturedAds.mFreeAdsBtn);
		assertTrue("no app opens the link: the screen still closes", ad.isFinishing());
		// The traffic reports go out on background threads, so the test waits for the server
		// counts.
		TestHost.await(() -> server.counts.containsKey("adoutflow com.games.msplash")
				&& server.counts.containsKey("adinflow com.games.bsplash"));
	}
}
