/*
 * The ad comes from FeaturedAds.getCurAdsInfo() and its picture from the file that
 * FeaturedAds.picturePath names. The close and free areas are FeaturedAds' static rectangles,
 * tested against the touch in picture pixels.
 */
package com.valredor.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the current featured ad's picture filling the screen. A touch is scaled into the
 * picture's own pixels: the close area closes, the free area reports the traffic and opens the
 * ad's store link, when an app opens it. It closes by itself after the ad's show time.
 */
public class FeaturedActivity extends Activity implements View.OnTouchListener {
	private FeaturedAds.CAdsInfo mAdsInfo;
	private Bitmap mBitmap;
	private Handler mHandler = new Handler();
	/**
	 * Posted once in onCreate and removed in onDestroy, so a screen that was closed early never
	 * gets a late finish.
	 */
	private Runnable mCloser = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdsInfo = FeaturedAds.getCurAdsInfo();
		// If there is no current ad, or the file does not decode, mBitmap stays null and the
		// screen closes before any view is set.
		if (mAdsInfo != null)
			mBitmap = BitmapFactory.decodeFile(FeaturedAds.picturePath(mAdsInfo.mFileName));
		if (mBitmap == null) {
			finish();
			return;
		}
		ImageView view = new ImageView(this);
		// FIT_XY stretches the picture to fill the whole view, so the view-to-picture scale can
		// differ on each axis; onTouch scales each axis separately for this reason.
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap(mBitmap);
		view.setOnTouchListener(this);
		setContentView(view);
		// Seconds are converted to milliseconds as a long, so a large show time cannot overflow an
		// int; a show time of 6 posts the close at 6000 ms.
		mHandler.postDelayed(mCloser, mAdsInfo.mAdsShowTime * 1000L);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mCloser);
		super.onDestroy();
	}

	private static boolean inside(FeaturedAds.CRect rect, float x, float y) {
		return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on DOWN claims the gesture so that the UP still arrives; only UP acts.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		// Example: with a 640x960 view over a 320x480 picture, a touch at (100, 300) maps to (50,
		// 150).
		float x = event.getX() * mBitmap.getWidth() / v.getWidth();
		float y = event.getY() * mBitmap.getHeight() / v.getHeight();
		// The close area is tested first, so it wins where the two areas overlap; a touch outside
		// both areas does nothing.
		if (inside(FeaturedAds.mCloseBtn, x, y)) {
			finish();
		} else if (inside(FeaturedAds.mFreeAdsBtn, x, y)) {
			// Traffic is reported before the link opens, and finish runs whether or not any app
			// could open the link.
			FeaturedAds.adOutFlow(getPackageName());
			FeaturedAds.adInFlow(mAdsInfo.mTargetPackageName);
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdsInfo.mFreeAdsUrl));
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		}
		return true;
	}
}
