// Stand-in for Google Mobile Ads (the ad service is not rebuilt): an ad's size in dp.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	final int mWidth;
	final int mHeight;

	public AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}
}
