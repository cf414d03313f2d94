/*
 * Activity that shows a web page built from FeaturedAds.HostHeadUrl, "/?pd=" and this app's
 * package name. A small spinner sits centred until the first page finishes loading. Tapped links
 * are not loaded in the WebView but handed to other apps through an ACTION_VIEW intent.
 */
package com.valredor.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class SearchApps extends Activity {
	//WebView构建
	private WebView mWebView;
    private String homeUrl = FeaturedAds.HostHeadUrl + "/?pd=";
    private RelativeLayout relativeLayout;
	private ProgressBar mProgressBar; //页面载入指示进度圈
	
	private final int Web_Normal = 0;
	private final int Web_Http = 1;
	private final int Web_Market = 2;
   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //1. 构建布局
        relativeLayout = new RelativeLayout(this);
        SearchApps.this.setContentView(relativeLayout);

        // Recomputed here, so the URL uses the HostHeadUrl value current at creation.
        homeUrl = FeaturedAds.HostHeadUrl + "/?pd=";
        
        mProgressBar = new ProgressBar(this);
        // 30 by 30 in pixels, since LayoutParams sizes are pixel values.
        RelativeLayout.LayoutParams lProgressBarParams = new RelativeLayout.LayoutParams(30, 30);
        lProgressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mProgressBar.setLayoutParams(lProgressBarParams);
        relativeLayout.addView(mProgressBar);
        
        mWebView  = new WebView(this); 
 		//2. 参数设置
 		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
 				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
 		
         relativeLayout.addView(mWebView, webViewLayoutParams);
 		
 		//3. 状态设置
     	mWebView.getSettings().setJavaScriptEnabled(true);
     	mWebView.getSettings().setSupportZoom(false);
     	mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.requestFocus();
        
        // The package name is appended so the page receives the app's own id.
        mWebView.loadUrl(homeUrl + getPackageName());
        
        mWebView.setWebViewClient(new WebViewClient() {

       		public void onPageFinished(WebView view, String url) {
       			super.onPageFinished(view, url);
       			// onPageFinished fires for later pages too, so the spinner is removed only while
       			// it is still a child.
       			if(relativeLayout.indexOfChild(mProgressBar) != -1) {
       				relativeLayout.removeView(mProgressBar);
       			}
       		}

       		// Every link is handed to an outside activity through ACTION_VIEW. Returning true
       		// keeps the WebView from loading it itself; a link that no app opens does nothing.
       		public boolean shouldOverrideUrlLoading(WebView view, String url) {
       			loadurl(url);
       			return true;
       		}
        	
        });
    }
	
	protected int getUrlType(String url) {
		if (url.contains("http://")) {
			return Web_Http;
		} else if (url.contains("market:")) {
			//market
			return Web_Market;
		} else {
			return Web_Normal;
		}
	}

	protected void loadurl(String url) {
 		Uri uri = Uri.parse(url);
 		
 		Intent it = new Intent(Intent.ACTION_VIEW, uri);
 		// Needed to start an activity outside the current task.
 		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		try {
 			startActivity(it);
 		} catch (ActivityNotFoundException e) {
 			// The error is only printed, so the tap has no visible effect.
 			e.printStackTrace();
 		}
 	}
}
