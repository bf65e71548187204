// Stand-in for Google Mobile Ads (the ad service is not rebuilt): the events of one ad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}
}
