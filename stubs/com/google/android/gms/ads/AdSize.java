// Stand-in for Google Mobile Ads (the ad service is not rebuilt): an ad's size in dp.
package com.google.android.gms.ads;

public class AdSize {

	final int mWidth;
	final int mHeight;

	public AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
}
