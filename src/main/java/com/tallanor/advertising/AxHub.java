/*
 * Posts one fixed RunMacro script to the engine through AXJNILib for an unfilled banner or an
 * unfilled full-screen slot, and keeps no state between calls.
 */
package com.tallanor.advertising;

import com.tallanor.axcore.AXJNILib;

/**
 * Hands a slot that an ad network could not fill to the engine, the way the interstitial's
 * events reach it.
 */
public class AxHub {

	public static void Backfill300x50()
	{
		AXJNILib.postAxScript("RunMacro(AXADS,0,BACKFILL_300x50)");
	}

	public static void BackfillFullscreen()
	{
		AXJNILib.postAxScript("RunMacro(AXADS,0,BACKFILL_FULLSCREEN)");
	}
}
