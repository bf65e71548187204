// Stand-in for Google Mobile Ads (the ad service is not rebuilt): a full-screen ad that is loaded
// from a fill until it is shown, and whose player closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Context mContext;
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded = false;

	public InterstitialAd(Context context)
	{
		mContext = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		if( mAdUnitId == null || mAdUnitId.isEmpty() )
			throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
		request.answer(mContext, filled -> {
			mLoaded = filled;
			AdRequest.tell(mListener, filled);
		});
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public void show()
	{
		if( !mLoaded )
			return;
		mLoaded = false;
		// Opens and closes in one posted task; in Google's SDK onAdClosed waits until the user
		// dismisses the ad.
		new Handler(Looper.getMainLooper()).post(() -> {
			if( mListener != null )
			{
				mListener.onAdOpened();
				mListener.onAdClosed();
			}
		});
	}
}
