/*
 * Tests UserInfo.parseCommand, whose input is a semicolon-separated series of commands, each a
 * comma list led by its id, and the fallback callbacks that initAdmobAdDefault makes from the
 * parsed settings.
 */
package com.valredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class UserInfoTest {

	@Test
	public void eachCommandIdSetsItsSlots() {
		// Id 7 is unknown and ignored; in the 3 command, the fifth field is the interstitial type
		// that is later reported as 2.
		UserInfo.parseCommand("0,0;1,1;2,1,300,5;3,1,60,-3,2;4,jpg;7,1");
		assertFalse(UserInfo.isStatusOfHomeInterstitialAd(0));
		assertTrue(UserInfo.isStatusOfThirdInterstitialAd(0));
		assertEquals(1, UserInfo.getTotalOfThirdInterstialAd(0));
		assertTrue(UserInfo.isStatusOfHomeInterstitialAd(1));
		assertEquals(300, UserInfo.getShowDelayOfHomeInterstialAd(1));
		assertEquals(5, UserInfo.getTotalOfHomeInterstialAd(1));
		assertTrue(UserInfo.isStatusOfThirdInterstitialAd(1));
		assertEquals(60, UserInfo.getShowDelayOfThirdInterstialAd(1));
		assertEquals("a negative total is stored as 0", 0, UserInfo.getTotalOfThirdInterstialAd(1));
		assertEquals("jpg", UserInfo.getFeaturedAdsPictureExtension());
		TestHost.Fallback fallback = new TestHost.Fallback();
		UserInfo.initAdmobAdDefault();
		assertEquals(List.of("banner", "interstitial 2"), fallback.calls);
	}

	@Test
	public void aBadFieldStopsTheParseAndEarlierCommandsStay() {
		UserInfo.parseCommand("0,1;4,none");
		// The parse stops at the bad number: the png before it stays, and the gif after it never
		// applies.
		assertThrows(NumberFormatException.class, () -> UserInfo.parseCommand("4,png;0,x;4,gif"));
		// Too few fields for id 2 make the parse throw, but the 0,0 before them has already turned
		// home slot zero off.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> UserInfo.parseCommand("0,0;2,1"));
		assertEquals("png", UserInfo.getFeaturedAdsPictureExtension());
		assertFalse(UserInfo.isStatusOfHomeInterstitialAd(0));
	}

	@Test
	public void fallbackCallbacksComeOnlyWhenEnabled() {
		UserInfo.parseCommand("1,0;3,0,0,0");
		UserInfo.setbStatusOfAdmobBannerAd(false);
		TestHost.Fallback fallback = new TestHost.Fallback();
		UserInfo.initAdmobAdDefault();
		assertEquals(List.of(), fallback.calls);
		UserInfo.setbStatusOfAdmobBannerAd(true);
		// With both interstitial slots on there is still only one callback, carrying the type from
		// the 3 command.
		UserInfo.parseCommand("1,1;3,1,0,1,3");
		UserInfo.initAdmobAdDefault();
		assertEquals("one interstitial callback for two slots", List.of("banner", "interstitial 3"), fallback.calls);
	}
}
