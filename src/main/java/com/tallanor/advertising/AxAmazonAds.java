/*
 * Shows a 320x50 banner from the Amazon ad SDK on a RelativeLayout through a static singleton that
 * is also the listener of every ad view it creates. It keeps two views: a pending one loading in
 * the background and a current one on screen or ready for it. When the pending view loads it
 * replaces the current one, which is destroyed. The requested visibility and alignment are
 * remembered so the swap can attach the new view in place. Load failures with nothing left to
 * show, and exceptions in request300x50, call AxHub.Backfill300x50.
 */
package com.tallanor.advertising;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.tallanor.axcore.AXJNILib;

public class AxAmazonAds implements AdListener {

    
	
	private static AxAmazonAds sInstance = null;
	private Context mContext;
	private Activity mActivity;
	
	/**
	 * Passed to setAppKey, and one fixed value of it also turns on SDK logging and test mode.
	 */
	static String AMAZON_APP_KEY;
	private static int AMAZON_Banner300x50RefreshMax;
	
	boolean mHas300x50Ad = false;
	RelativeLayout Layout;

	boolean m_show320x50;
	boolean m_canShow300x50;
	boolean m_attched300x50ToView;	
	
	/**
	 * m_currentAdView is the loaded view that gets attached, and m_nextAdView is a load in flight
	 * that onAdLoaded promotes to current.
	 */
	private AdLayout m_currentAdView;
	private AdLayout m_nextAdView;
	
	/**
	 * Pixels per layout unit, taken from screen height alone: with heightPixels 1280 it is 4.0, so
	 * the banner is laid out at 1280x200 pixels.
	 */
	float m_adViewMultiplier;

	int m_cur320x50layout = 0;

	int m_curBanner320x50Align=0;	
	/**
	 * Last load time in milliseconds. A value of -1 marks a load started while hidden, so the
	 * first visible show starts the clock instead of refreshing.
	 */
	long m_lastBannerRequestTS = 0;
	
	
	public static void initialize(Context context,RelativeLayout MyLayout, Activity activity ) {
		if (sInstance == null) {
			sInstance = new AxAmazonAds(context,MyLayout,activity);
		}
	}

	
	
	
	private AxAmazonAds(Context context,RelativeLayout MyLayout,Activity activity) 
	{
		AMAZON_APP_KEY = AXJNILib.GetPackageResourceByName(activity, "AMAZON_APP_KEY");
		AMAZON_Banner300x50RefreshMax = AXJNILib.GetPackageResourceByNameInt(activity, "AMAZON_Banner300x50RefreshMax");
		if( AMAZON_APP_KEY.compareTo("sample-app-v1_pub-2")==0 )
		{
			AdRegistration.enableLogging(true);
			AdRegistration.enableTesting(true);
		}
		try
		{
			AdRegistration.setAppKey(AMAZON_APP_KEY);
		}catch ( Exception e )
		{
			Log.e("AX","setting AMAZON_APP_KEY Exception thrown: " + e.toString());
			// If the key cannot be set, construction stops here. initialize still stores the
			// instance, but its context, layout and multiplier stay unset.
			return;
		}
		m_currentAdView = null;
		m_nextAdView = null;
		
		mHas300x50Ad = false;
		m_curBanner320x50Align=0;	
		m_lastBannerRequestTS = 0;		
		mContext = context;
		mActivity = activity;
		Layout = MyLayout;
		m_canShow300x50 = false;
		m_show320x50 =false;
		m_attched300x50ToView = false;
		
		m_adViewMultiplier = mContext.getResources().getDisplayMetrics().heightPixels/320.0f;
		Log.d("AX","AMAZONADS INITIALIZED");		
	}

	
	/**
	 * Same 1 to 9 codes as the AdMob helper, but with an explicit pixel size, so the banner is
	 * stretched by m_adViewMultiplier.
	 */
	private LayoutParams GetAlignment(int align,int width,int height)
	{
		LayoutParams cAlign = new LayoutParams(width,height);
		cAlign.alignWithParent=true;
		switch(align)
		{
			case 1:
				cAlign.addRule(RelativeLayout.ALIGN_LEFT);
				cAlign.addRule(RelativeLayout.ALIGN_TOP);
				break;
			case 2:
				cAlign.addRule(RelativeLayout.ALIGN_LEFT);
				cAlign.addRule(RelativeLayout.CENTER_VERTICAL);
				break;				
			case 3:
				cAlign.addRule(RelativeLayout.ALIGN_LEFT);
				cAlign.addRule(RelativeLayout.ALIGN_BOTTOM);
				break;
			case 4:
				cAlign.addRule(RelativeLayout.CENTER_HORIZONTAL);
				cAlign.addRule(RelativeLayout.ALIGN_TOP);
				break;
			case 5:
				cAlign.addRule(RelativeLayout.CENTER_HORIZONTAL);
				cAlign.addRule(RelativeLayout.CENTER_VERTICAL);
				break;				
			case 6:
				cAlign.addRule(RelativeLayout.CENTER_HORIZONTAL);
				cAlign.addRule(RelativeLayout.ALIGN_BOTTOM);
				break;				
			case 7:
				cAlign.addRule(RelativeLayout.ALIGN_RIGHT);
				cAlign.addRule(RelativeLayout.ALIGN_TOP);
				break;				
			case 8:
				cAlign.addRule(RelativeLayout.ALIGN_RIGHT);
				cAlign.addRule(RelativeLayout.CENTER_VERTICAL);
				break;				
			case 9:
				cAlign.addRule(RelativeLayout.ALIGN_RIGHT);
				cAlign.addRule(RelativeLayout.ALIGN_BOTTOM);
				break;				
		}
		return cAlign;
	}		
	
	/**
	 * Starts a pending view only when neither view exists, then detaches any attached current view
	 * and records alignment and visibility. When visible with an ad loaded, the current view is
	 * re-added with fresh params. Past the interval and with no load pending, a replacement load
	 * starts while the current view stays up.
	 */
	public static void request300x50(boolean visible,int align)
	{
		if ( sInstance != null )
		{
			try
			{
				sInstance.m_cur320x50layout = align;
				if( sInstance.m_currentAdView == null && sInstance.m_nextAdView == null )
				{	
					sInstance.m_nextAdView = new AdLayout(sInstance.mActivity,AdSize.SIZE_320x50);
					sInstance.m_nextAdView.setLayoutParams(sInstance.GetAlignment(sInstance.m_cur320x50layout,(int)(sInstance.m_adViewMultiplier*320),(int)(sInstance.m_adViewMultiplier*50)));
					sInstance.m_nextAdView.setListener(sInstance);
					AdTargetingOptions adOptions= new AdTargetingOptions();
					sInstance.m_nextAdView.loadAd(adOptions);
					if( visible )
					{
						sInstance.m_lastBannerRequestTS = System.currentTimeMillis();				
					}else{
						sInstance.m_lastBannerRequestTS = -1;
					}			
					Log.d("AX","AMAZONAD: loadNewAd called 300x50");					
				}else{
					if( sInstance.m_attched300x50ToView )
					{
						sInstance.Layout.removeView(sInstance.m_currentAdView);
						sInstance.m_attched300x50ToView = false;				
					}								
				}
				sInstance.m_curBanner320x50Align=align;
				sInstance.m_show320x50 = false;
				if( visible )
				{
					sInstance.m_show320x50 = true;
					if( sInstance.m_canShow300x50 )
					{	
						Log.d("AX","AMAZONAD: TO VIEW 300x50");
						sInstance.m_attched300x50ToView = true;
						sInstance.m_currentAdView.setLayoutParams(sInstance.GetAlignment(sInstance.m_cur320x50layout,(int)(sInstance.m_adViewMultiplier*320),(int)(sInstance.m_adViewMultiplier*50)));
						sInstance.Layout.addView(sInstance.m_currentAdView);					
						// Example with a refresh maximum of 30: shown 45000 ms after the last load
						// with nothing pending, a new pending view starts loading, while at 20000
						// ms the banner is only re-attached.
						if ( sInstance.m_lastBannerRequestTS == -1)
						{
							sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
						}else if( System.currentTimeMillis() - sInstance.m_lastBannerRequestTS > (AMAZON_Banner300x50RefreshMax)*1000
								  && sInstance.m_nextAdView == null )
						{
							sInstance.m_nextAdView = new AdLayout(sInstance.mActivity,AdSize.SIZE_320x50);
							sInstance.m_nextAdView.setLayoutParams(sInstance.GetAlignment(sInstance.m_cur320x50layout,(int)(sInstance.m_adViewMultiplier*320),(int)(sInstance.m_adViewMultiplier*50)));
							sInstance.m_nextAdView.setListener(sInstance);
							AdTargetingOptions adOptions= new AdTargetingOptions();
							sInstance.m_nextAdView.loadAd(adOptions);
							sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
							Log.d("AX","AMAZONAD: loadNewAd called 300x50");							
						}
					}				
				}
			} catch ( Exception e )		
			{
				Log.e("AX","AMAZONAD: backfilling due to exception:" +e.toString());
				AxHub.Backfill300x50();
			}
		}
	}
	
	public static void show300x50(int align)
	{
		if ( sInstance != null )
			request300x50(true,align);
	}	
	
	/**
	 * Once the interval has passed with no ad loaded, both views are torn down, a hidden request
	 * rebuilds one, and the clock restarts so the next rebuild waits a full interval.
	 */
	public static boolean Has320x50Ad()
	{
		boolean ret = false;
		if( sInstance != null )
		{
			if( System.currentTimeMillis() - sInstance.m_lastBannerRequestTS > (AMAZON_Banner300x50RefreshMax)*1000 )
	  	   	{
				if( !sInstance.mHas300x50Ad )
				{
					Log.d("AX","AMAZONADS: Has3020x50Ad false reload and reconstruct called 300x50");										
					AxStop();
					
					request300x50(false,0);
					sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
				}	
			
			}
			ret = sInstance.mHas300x50Ad;
		}
		return ret;
	}	

	/**
	 * Detaches and destroys both views, so the next request300x50 builds a new one and shows it
	 * once it loads.
	 */
	public static void AxStop()
	{
		if ( sInstance != null )
		{
			if( sInstance.m_currentAdView != null )
			{
				if( sInstance.m_attched300x50ToView )
				{
					sInstance.Layout.removeView(sInstance.m_currentAdView);
					sInstance.m_attched300x50ToView = false;				
				}				
				sInstance.m_currentAdView.destroy();
				sInstance.m_currentAdView = null;
			}
			if( sInstance.m_nextAdView != null )
			{
				sInstance.m_nextAdView.destroy();
				sInstance.m_nextAdView = null;
			}					
			sInstance.m_canShow300x50 = false;
		}
	}	
	
	/**
	 * Both views are kept. A pending view that finishes loading is still promoted, but with
	 * m_show320x50 cleared it is not attached.
	 */
	public static void invalidateAll300x50()
	{
		if ( sInstance != null )
		{
			sInstance.m_show320x50 = false;
			if( sInstance.m_currentAdView != null )
			{					
				if( sInstance.m_attched300x50ToView )
				{
					sInstance.Layout.removeView(sInstance.m_currentAdView);
					sInstance.m_attched300x50ToView = false;				
				}								
			}
			if ( sInstance.m_nextAdView != null )
			{
			}
		}
	}		


	@Override
	public void onAdCollapsed(AdLayout adLayout) {
	    Log.e("AX","AMAZONAD: onAdCollapsed");		
	}


	@Override
	public void onAdExpanded(AdLayout adLayout) {
	    Log.e("AX","AMAZONAD: onAdExpanded");
	}


	@Override
	public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
		// A failed pending view is destroyed and its slot cleared, so the next request or refresh
		// can start. The slot is backfilled when no loaded view is left to show.
		if( m_nextAdView == adLayout )
		{
			m_nextAdView.destroy();
			m_nextAdView = null;
		}
		// Example: a refresh load fails while a loaded current view is showing. The pending view
		// is dropped and the current one stays, with no backfill.
		if( m_currentAdView == adLayout || m_currentAdView == null )
		{
			AxHub.Backfill300x50();
			Log.e("AX","AMAZONAD: backfilling");					
		}	    
	}


	@Override
	public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
	    Log.e("AX","AMAZONAD: onReceiveAd");
	    // Set for any view that loads, including a current view reloading on its own.
	    sInstance.mHas300x50Ad = true;
	    sInstance.m_canShow300x50 = true;
	    
	    // A freshly loaded next banner replaces the current one
	    if( m_nextAdView == adLayout )
	    {
			// The old view is detached before it is destroyed. The new one is attached only if a
			// caller still wants it visible, using the latest requested alignment.
			if( sInstance.m_attched300x50ToView )
			{
				sInstance.Layout.removeView(sInstance.m_currentAdView);
				sInstance.m_attched300x50ToView = false;				
			}
			
			if( m_currentAdView != null )
				m_currentAdView.destroy();
			m_currentAdView = null;
			m_currentAdView = m_nextAdView;
			

			if( sInstance.m_show320x50 )
			{
				sInstance.m_currentAdView.setLayoutParams(sInstance.GetAlignment(sInstance.m_cur320x50layout,(int)(320*sInstance.m_adViewMultiplier),(int)(50*sInstance.m_adViewMultiplier)));
				sInstance.Layout.addView(sInstance.m_currentAdView);				
				sInstance.m_attched300x50ToView = true;
			}
			m_nextAdView = null;
	    }
	}

}
