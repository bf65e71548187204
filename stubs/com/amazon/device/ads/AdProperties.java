// Stand-in for Amazon Mobile Ads (the ad service is not rebuilt).
package com.amazon.device.ads;

/**
 * Empty here, unlike Amazon's AdProperties, which describes the loaded ad.
 */
public class AdProperties {
}
