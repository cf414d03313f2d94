/*
 * Robolectric tests for Utils that run against a local AdServer, which is started before each test
 * and stopped after it. Setup hands the server's address to FeaturedAds.loadFeaturedAds before
 * Utils.init, so both tests rely on that order. One test waits for the server's report counters.
 * The other drives the SearchApps activity that searchApps starts and checks its WebView client.
 */
package com.valredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private AdServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through server.port().
		server = new AdServer(0, FeaturedAdsTest.DATA);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the host is set by the featured ads' load, here one that falls back at once
		TestHost.network(false);
		FeaturedAds.loadFeaturedAds(activity, "localhost:" + server.port());
		TestHost.network(true);
		Utils.init(activity);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void statisticsReachTheCustomerAndTheBuildCounters() throws Exception {
		Utils.sendStatistics(3);
		Utils.sendStatistics(0);
		// The server counts each report under the path after /w/BasCount/, a space, then the query
		// value, so these two keys show that both calls arrived.
		TestHost.await(() -> server.counts.containsKey("cust3 com.games.msplash")
				&& server.counts.containsKey("adbuild com.games.msplash,130523"));
	}

	@Test
	public void moreGamesShowsTheServersPageAndOpensItsLinksOutside() throws Exception {
		Utils.searchApps();
		// SearchApps is built from the Intent that searchApps started on the activity given to
		// init.
		SearchApps page = Robolectric.buildActivity(SearchApps.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) layout.getChildAt(1);
		ShadowWebView shadow = shadowOf(web);
		// The page is asked for by package name, and the server lists every app but that one.
		String url = "http://localhost:" + server.port() + "/?pd=com.games.msplash";
		assertEquals(url, shadow.getLastLoadedUrl());

		shadow.getWebViewClient().onPageFinished(web, url);
		assertEquals("the spinner is gone", 1, layout.getChildCount());
		// The test reads the same page itself and takes its first href as the link to follow.
		String html = new String(new URL(url).openStream().readAllBytes());
		int start = html.indexOf("href=\"") + 6;
		String link = html.substring(start, html.indexOf('"', start));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.games.bsplash", opened.getDataString());

		// checkActivities(true) makes startActivity throw when nothing resolves an Intent, so the
		// client must survive that and still return true.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue("a link that no app opens leaves the page up", shadow.getWebViewClient().shouldOverrideUrlLoading(web, "nothing://opens"));
	}
}
