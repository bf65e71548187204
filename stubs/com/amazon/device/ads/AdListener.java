// Stand-in for Amazon Mobile Ads (the ad service is not rebuilt): the events of one AdLayout.
package com.amazon.device.ads;

public interface AdListener {

	void onAdCollapsed(AdLayout view);

	void onAdExpanded(AdLayout view);

	void onAdFailedToLoad(AdLayout view, AdError error);

	void onAdLoaded(AdLayout view, AdProperties properties);
}
