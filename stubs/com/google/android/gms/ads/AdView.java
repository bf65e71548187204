// Stand-in for Google Mobile Ads (the ad service is not rebuilt): a banner view that takes its ad
// size and hears the answers to its loads until it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize size)
	{
		mAdSize = size;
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
		if( mAdSize == null || mAdUnitId == null || mAdUnitId.isEmpty() )
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		request.answer(getContext(), filled -> AdRequest.tell(mListener, filled));
	}

	public void destroy()
	{
		// Only drops the listener here; Google's destroy also releases the ad and its resources.
		mListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(mAdSize.mWidth * density), (int)(mAdSize.mHeight * density));
	}
}
