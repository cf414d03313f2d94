/*
 * Keeps one interstitial ad loaded and shows it under per-placement limits. init builds a network
 * adapter on the UI thread and starts a repeating task on a shared Timer, which asks for a new ad
 * only while bIsLoaded and requested are both false. The listener callbacks onReceiveAd,
 * onFailedToReceiveAd and onDismissScreen update those flags and cancel or reschedule the task.
 * onReceiveAd tries the logo placement at once, and the in-game placement is shown on demand.
 * Either show uses up one of the counts stored in UserInfo. Call init once after construction,
 * then forward activity pause/resume and ad callbacks here.
 */
package com.valredor.lib;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdEx {
	/**
	 * Default repeat period in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private static final int AdRefreshTime = 60 * 1000;
	
	/**
	 * Type codes for init; any value other than 2 or 3 falls to the default case and builds an
	 * AdmobInterstitial.
	 */
	public static final int AdmobMediationInterstitial = 1;
	public static final int MMediaInterstitial = 2;
	public static final int InmobiInterstitial = 3;
	
	private InterstitialAdapter interstitial = null;
	private TimerTask cCurTask = null;
	private Random random = new Random();
	/**
	 * Written by listener callbacks and read by TimerTask threads, hence volatile; a tick requests
	 * only when neither this nor requested is set.
	 */
	private volatile boolean bIsLoaded = false;
	/**
	 * Set after each show; recallTimer consumes it to restart the request schedule once per show.
	 */
	private boolean bTimerSchedule = false;
	private volatile boolean requested = false;
	/**
	 * Milliseconds between the task's last scheduled run and onPause, used by onResume to size the
	 * first delay.
	 */
	private long elapsedSinceLastRun = 0;
	private int  mAdRefreshTime = AdRefreshTime;
	protected Calendar mCalendar;
	protected String adSiteId;
	protected int interstitialType;
	protected AdListener adListener;
	
	protected boolean bIsInited = false;
	protected boolean bIsPaused = false;	
	protected boolean bIsShowedInLogo = true;
	
	private Activity cActivity;
	private Timer cTimer;
	
	public InterstitialAdapter getInterstitialAd() {
		return interstitial;
	}
	
	/**
	 * Baseline for chkIsAllowShowAds; set in init and after each in-game show, so init must run
	 * before any in-game show check.
	 */
	protected void recordSystemDate() {
		mCalendar = Calendar.getInstance();
	}
	
	/**
	 * Allowed when the placement is enabled and any of year, month, day or hour differ from
	 * the recorded time; within the same hour the elapsed seconds must reach the placement's
	 * delay.
	 */
	protected boolean chkIsAllowShowAds(int show) {
		boolean bShow = false;
		if (UserInfo.isStatusOfThirdInterstitialAd(show)) {
			Calendar calendar = Calendar.getInstance();
			if (calendar.get(Calendar.YEAR) != mCalendar.get(Calendar.YEAR)) {
				bShow = true;
			} else if (calendar.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH)) {
				bShow = true;
			} else if (calendar.get(Calendar.DAY_OF_MONTH) != mCalendar.get(Calendar.DAY_OF_MONTH)) {
				bShow = true;
			} else if (calendar.get(Calendar.HOUR_OF_DAY) != mCalendar.get(Calendar.HOUR_OF_DAY)) {
				bShow = true;
			} else {
				// Example: recorded 10:05:50, now 10:07:10 in the same hour gives (7 - 5) * 60 +
				// 10 - 50 = 80 seconds.
				long elapsed = (calendar.get(Calendar.MINUTE) - mCalendar.get(Calendar.MINUTE)) * 60
						+ calendar.get(Calendar.SECOND) - mCalendar.get(Calendar.SECOND);
				elapsed = Math.abs(elapsed);
				if (elapsed >= UserInfo.getShowDelayOfThirdInterstialAd(show)) {
					bShow = true;
				}
			}
		}
		
		return bShow;
	}
	
	public void init(String siteId, int type) {
		// Runs only once; later calls are ignored even with a different site id or type.
		if (!bIsInited) {
			bIsInited = true;
			adSiteId = siteId;
			interstitialType = type;
			
			recordSystemDate();
			
			// The adapter is created on the UI thread, so interstitial stays null until this
			// Runnable runs; callTimer is called inside it so that its null check sees the
			// adapter.
			cActivity.runOnUiThread(new Runnable() {
				public void run() {
					switch (interstitialType) {
					case MMediaInterstitial: {
						interstitial = new MMediaInterstitial(cActivity, adSiteId);
						break;
					}
					case InmobiInterstitial: {
						interstitial = new InmobiInterstitial(cActivity, adSiteId);
						break;
					}
					default: {
						interstitial = new AdmobInterstitial(cActivity, adSiteId);
						break;
					}
					}
					
					interstitial.setAdListener(adListener);
					
					callTimer();
				}
			});
		}
	}
	
	private void interstitialRequest() {
		cActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (interstitial != null) {
					// stopLoading is called before every request; in MMediaInterstitial it does
					// nothing.
					interstitial.stopLoading();
					interstitial.request();
				}
			}
		});
	}
	
	// Random integer in the inclusive range [numberA, numberB]
	public int random(int numberA, int numberB) {
		// Example: random(1, 3) calls nextInt(3), giving 0..2, so the result is 1..3; numberB
		// below numberA makes nextInt throw IllegalArgumentException.
		return numberA + random.nextInt(numberB-numberA+1);
	}
	
	public void setTimer(Timer timer) {
		cTimer = timer; 
	}
	
	/**
	 * Schedules only when a timer is set and placement 0 or 1 still has shows left. The first tick
	 * comes after 5 s, then one every mAdRefreshTime.
	 */
	public void callTimer() {
		if (cTimer != null) {			
			if ((UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInLogo) > 0)
					|| (UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInGame) > 0)) {
				cActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Each call stores a new task in cCurTask, and onPause and onReceiveAd
						// cancel only the task held there.
						cCurTask = new TimerTask() {
							public void run() {
								// requested is set on the Timer thread before the request is
								// posted, so later ticks skip until onReceiveAd or
								// onFailedToReceiveAd clears it.
								if ((interstitial != null) && (!bIsLoaded) && (!requested)) {
									requested = true;
									interstitialRequest();
								}
							}
						};
						
						if (interstitial != null) {
							cTimer.schedule(cCurTask, 5000, mAdRefreshTime);
						}
					}
				});
			}
		}
	}
	
	public void onPause() {
		if (interstitial != null) {
			if (cCurTask != null) {
				// kept as the time since the task's last run, so that onResume waits the rest of the period
				elapsedSinceLastRun = System.currentTimeMillis() - cCurTask.scheduledExecutionTime();
				cCurTask.cancel();
			} else {
				elapsedSinceLastRun = 0;
			}
			
			bIsPaused = true;
			cCurTask = null;
			// Drops cancelled tasks from the timer's queue; cTimer must be non-null here.
			cTimer.purge();
		}
	}
	
	public void onResume(Timer timer) {
		if (bIsPaused) {
			bIsPaused = false;
			
			// Replaces the stored timer with the one given, which need not be the earlier one.
			cTimer = timer; 
			if ((cTimer != null) && (interstitial != null) && (interstitial.getInterstitialAd() != null) && 
				((UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInLogo) > 0)
				|| (UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInGame) > 0))) {
				cActivity.runOnUiThread(new Runnable() {
					public void run() {
						// The first delay is clamped to the range 5..mAdRefreshTime milliseconds.
						long delay = mAdRefreshTime - elapsedSinceLastRun;
						if (delay < 5) {
							delay = 5;
						} else if (delay >= mAdRefreshTime) {
							delay = mAdRefreshTime;
						}
						
						cCurTask = new TimerTask() {
							public void run() {
								if ((interstitial != null) && (!bIsLoaded) && (!requested)) {
									requested = true;
									interstitialRequest();
								}
							}
						};
						
						if (interstitial != null) {
							cTimer.schedule(cCurTask, delay, mAdRefreshTime);
						}
					}
				});
			}
		}
	}
	
	public void onDestory() {
		if (interstitial != null) {
			interstitial.onDestory();
		}
	}
	
	public void onDismissScreen(Ad interstitialView, Timer timer) {
		// Ignores dismissals while paused and those from any Ad other than this adapter's.
		if (bIsPaused || (interstitial == null) || (interstitial.getInterstitialAd() != interstitialView)) {
			return;
		}
		
		cTimer = timer; 
		if ((cTimer != null) && (interstitial != null) && 
			((UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInLogo) > 0)
			|| (UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInGame) > 0))) {
			cActivity.runOnUiThread(new Runnable() {
				public void run() {
					cCurTask = new TimerTask() {
						public void run() {
							if ((interstitial != null) && (!bIsLoaded) && (!requested)) {
								requested = true;
								interstitialRequest();
							}
						}
					};
					
					if (interstitial != null) {
						// Starts asking for the next ad 2 ms after the dismissal.
						cTimer.schedule(cCurTask, 2, mAdRefreshTime);
					}
				}
			});
		}
	}
	
	public void onFailedToReceiveAd(Ad interstitialView) {
		if ((interstitial != null) && (interstitial.getInterstitialAd() == interstitialView)) {
			// Clearing both flags lets the next tick issue a new request.
			bIsLoaded = false;
			requested = false;
		}
	}
	
	public boolean onReceiveAd(Ad interstitialView) {
		boolean bRtn = true;
		
		if ((interstitial != null) && (interstitial.getInterstitialAd() == interstitialView)) {
			// Requests stop while an ad is held; after a show, recallTimer or onDismissScreen
			// schedules them again. Returns false when the event came from a different Ad.
			bIsLoaded = true;
			requested = false;
			
			if (cCurTask != null) {
				cCurTask.cancel();
			}
			// cTimer must be non-null here.
			cTimer.purge();
			
			// If the logo placement does not show it, the ad stays loaded for
			// showInterstitialAdsInGame.
			showInterstitialAdsLogo();
		} else {
			bRtn = false;
		}
		
		return bRtn;
	}
	
	protected boolean showInterstitialAdsInGame(int show) {
		boolean bIsShown = false;
		if (bIsLoaded && (interstitial != null)) {
			int count = UserInfo.getTotalOfThirdInterstialAd(show);
			if ((count > 0) && interstitial.isReady() && chkIsAllowShowAds(show)) {
				// Recorded before showing, so the next in-game show is timed from this one.
				recordSystemDate();
				UserInfo.setTotalOfThirdInterstialAd(show, count - 1);
				interstitial.show();
				
				// Marks the ad as used, so ticks may request again once a task is rescheduled.
				bIsLoaded = false;
				bTimerSchedule = true;
				bIsShown = true;
			}
		}
		return bIsShown;
	}
	
	public void setInterstitialVisible(boolean bIsShow) {
		bIsShowedInLogo = bIsShow;
	}
	
	/**
	 * Unlike the in-game path, this skips chkIsAllowShowAds and leaves mCalendar unchanged.
	 */
	public void showInterstitialAdsLogo() {
		if (bIsLoaded && (interstitial != null) && UserInfo.isStatusOfThirdInterstitialAd(UserInfo.InterstitialAdShowInLogo)
				&& bIsShowedInLogo && interstitial.isReady()) {
			int count = UserInfo.getTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInLogo);
			if (count > 0) {
				interstitial.show();
				
				bIsLoaded = false;
				bTimerSchedule = true;
				UserInfo.setTotalOfThirdInterstialAd(UserInfo.InterstitialAdShowInLogo, count - 1);
			}
		}
	}
	
	public void showInterstitialAdsInGame() {
		if (UserInfo.isStatusOfThirdInterstitialAd(UserInfo.InterstitialAdShowInGame)) {
			showInterstitialAdsInGame(UserInfo.InterstitialAdShowInGame);
		}
	}
	
	public void recallTimer() {
		if (bTimerSchedule && (interstitial != null)) {
			bTimerSchedule = false;
			callTimer();
		}
	}
	
	/**
	 * The adapter is not created here; init does that, so getInterstitialAd returns null until
	 * init's Runnable has run.
	 */
	public InterstitialAdEx(Activity cActivity, AdListener adListener, Timer cTimer) {
		this.cActivity = cActivity;
		this.cTimer = cTimer;
		this.adListener = adListener;
		interstitialType = AdmobMediationInterstitial;
	}
}
