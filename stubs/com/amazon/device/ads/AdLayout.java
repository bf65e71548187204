// Stand-in for Amazon Mobile Ads (the ad service is not rebuilt): a banner view whose load fills
// while an app key is registered and the device has a connected network. It answers on the main
// looper until it is destroyed, logging each answer when logging is enabled.
package com.amazon.device.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdLayout extends View {

	private AdListener mListener;

	public AdLayout(Activity activity, AdSize size)
	{
		super(activity);
	}

	public void setListener(AdListener listener)
	{
		mListener = listener;
	}

	public boolean loadAd(AdTargetingOptions options)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			NetworkInfo network = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Fills from registration and network alone; Amazon's service can also return no ad
			// while the device is connected.
			boolean filled = AdRegistration.sAppKey != null && network != null && network.isConnected();
			if( AdRegistration.sLogging )
				Log.d("AmazonAds", (AdRegistration.sTesting ? "test ad " : "ad ") + (filled ? "loaded" : "failed to load"));
			if( mListener == null )
				return;
			if( filled )
				mListener.onAdLoaded(this, new AdProperties());
			else
				mListener.onAdFailedToLoad(this, new AdError());
		});
		return true;
	}

	public void destroy()
	{
		mListener = null;
	}
}
