// Stand-in for Amazon Mobile Ads (the ad service is not rebuilt): the banner size.
package com.amazon.device.ads;

public class AdSize {

	public static final AdSize SIZE_320x50 = new AdSize();

	private AdSize()
	{
	}
}
