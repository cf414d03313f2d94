// Stand-in for the AdMob SDK (not the real SDK): the banner is a plain placeholder bar that
// shows once an ad is loaded; it fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(30, 60, 140));
		setTextColor(Color.WHITE);
		setVisibility(GONE);
	}

	/**
	 * Ignores the request and notifies no listener, unlike the SDK's AdView.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
		setVisibility(VISIBLE);
	}
}
