// Stand-in for Amazon Mobile Ads (the ad service is not rebuilt): the app's registration, which
// every load needs.
package com.amazon.device.ads;

public class AdRegistration {

	static String sAppKey = null;
	static boolean sLogging = false;
	static boolean sTesting = false;

	public static void enableLogging(boolean enable)
	{
		sLogging = enable;
	}

	/**
	 * Here this only changes the log wording; Amazon's SDK then serves test ads.
	 */
	public static void enableTesting(boolean enable)
	{
		sTesting = enable;
	}

	public static void setAppKey(String appKey)
	{
		if( appKey == null || appKey.isEmpty() )
			throw new IllegalArgumentException("The app key must not be empty.");
		sAppKey = appKey;
	}
}
