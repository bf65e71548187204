/*
 * Wraps the Google Mobile Ads SDK in a static singleton that puts a screen-scaled banner, a medium
 * rectangle and an interstitial on the one RelativeLayout given to initialize. Each static entry
 * point does nothing useful until initialize has stored the instance. Callers record whether the
 * banner should be visible and where it goes. The listener attaches the banner when its first ad
 * arrives, and later calls re-attach it and reload it once the refresh interval has passed. Failed
 * loads drop the view and call AxHub, and the interstitial reports opening and closing through
 * AXJNILib script posts.
 */
package com.tallanor.advertising;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.tallanor.axcore.AXJNILib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AxAdmob {
	/**
	 * Set once by initialize and never replaced, so repeated initialize calls keep the first
	 * layout and context.
	 */
	private static AxAdmob sInstance = null;
	private Context mContext;
	private Activity mActivity;
	
	private String AdMobpublisherID;
	private String AdMobpublisherIDFS;
	/**
	 * Refresh interval in seconds. It is multiplied by 1000 before being compared with millisecond
	 * timestamps, so 30 means 30000 ms.
	 */
	private int    Banner300x50RefreshMax;
	
	
	boolean mHas300x50Ad = false;
	boolean mHasFullscreenAd = false;
	
	RelativeLayout Layout;

	/**
	 * m_canShow300x50 means the current banner view has received an ad, and m_show320x50 means a
	 * caller wants it visible. The load listener attaches the view only when both hold.
	 */
	boolean m_canShow300x50;	
	boolean m_show320x50;
	
	
	AdView m_banner320x50;
	AdView m_banner300x250;
	InterstitialAd m_fullscreenView;	
	boolean m_canShowFullscreen = false;
	boolean m_showFullscreen = true;
	
	/**
	 * Track whether each banner is a child of Layout, so removeView runs only for attached views
	 * and a view is never added twice.
	 */
	boolean m_attched300x250ToView;	
	boolean m_attched300x50ToView;
	
	int m_curBanner320x50Align=0;	
	/**
	 * Time of the last banner load in milliseconds. A value of -1 marks a load started while
	 * hidden, so the first visible show starts the clock instead of reloading.
	 */
	long m_lastBannerRequestTS = 0;
	
	public static void initialize(Context context,RelativeLayout MyLayout, Activity activity ) {
		if (sInstance == null) {
			sInstance = new AxAdmob(context,MyLayout,activity);
		}
	}
	
	private AxAdmob(Context context,RelativeLayout MyLayout,Activity activity) 
	{
		// The two banners share the AdMobpublisherID unit and the interstitial uses
		// AdMobpublisherIDFS, all read by name from package resources.
		this.AdMobpublisherID=		AXJNILib.GetPackageResourceByName(activity,"AdMobpublisherID");
		this.AdMobpublisherIDFS=	AXJNILib.GetPackageResourceByName(activity,"AdMobpublisherIDFS");
		this.Banner300x50RefreshMax=AXJNILib.GetPackageResourceByNameInt(activity,"Banner300x50RefreshMax");
		
		
		mContext = context;
		mActivity=activity;
		Layout = MyLayout;
		
		m_canShow300x50 = false;		
		m_show320x50 =false;
		
				
	    m_attched300x250ToView = false;		
		m_attched300x50ToView = false;
		
		m_banner320x50 = null;
		m_banner300x250 = null;
		m_fullscreenView = null;
		Log.d("AX","ADMOB INITIALIZED");
	}
	
	
	/**
	 * Codes 1 to 3 hug the left edge, 4 to 6 are centered horizontally and 7 to 9 hug the right
	 * edge, each group ordered top, vertical center, bottom. For example, 6 gives a horizontally
	 * centered bottom banner. Any other code adds no rule.
	 */
	private LayoutParams GetAlignmentOld(int align)
	{
		LayoutParams cAlign = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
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
	 * An existing banner is detached and then, if an ad has loaded and visible is true, re-added
	 * at the new alignment and reloaded in place once the interval has passed. Without a loaded
	 * ad, attaching waits for the listener. Exceptions are logged and swallowed.
	 */
	public static void request300x50(final boolean visible,int align)
	{
		if ( sInstance != null )
		{
			try
			{
				if( sInstance.m_banner320x50 == null )
				{
					// Scale factor from screen height. With heightPixels 1280 and density 2.0, the
					// scale is 2.0, giving an AdSize of 640x100.
					float scale = (sInstance.mContext.getResources().getDisplayMetrics().heightPixels / (sInstance.mContext.getResources().getDisplayMetrics().density*320));
					int width = (int)(320*scale) ;
					int height = (int)(50*scale) ;
					AdSize size = new AdSize(width,height);
					sInstance.m_banner320x50 = new AdView(sInstance.mContext);
					sInstance.m_banner320x50.setAdSize(size);
					
					sInstance.m_banner320x50.setAdUnitId(sInstance.AdMobpublisherID);

					sInstance.m_banner320x50.setAdListener(new AdListener() {
						  @Override
						  public void onAdFailedToLoad(int errorCode) {
							  // Stopping the banner takes it off the layout and makes the next
							  // request300x50 build a fresh AdView. Filling the slot is handed to AxHub.
							  AxStop();
							  Log.e("AX","ADMOB: onAdFailedToLoad 320x50 backfilling");
							  AxHub.Backfill300x50();
						  }

						  @Override
						  public void onAdOpened() {
					      }

						  @Override
						  public void onAdLoaded() {
						    Log.e("AX","ADMOB: onReceiveAd 320x50");
						    sInstance.mHas300x50Ad = true;
						    // Only the first load after the view is built attaches it. Later loads
						    // refresh the ad inside the view that is already attached.
						    if( !sInstance.m_canShow300x50 )
						    {
								sInstance.m_canShow300x50 = true;
								if( sInstance.m_show320x50 )
								{
									sInstance.m_attched300x50ToView = true;
									sInstance.Layout.addView(sInstance.m_banner320x50, sInstance.GetAlignmentOld(sInstance.m_curBanner320x50Align));
								}
						    }
						  }

						});					
					
					
					AdRequest ad_req=new AdRequest.Builder().build();					
					sInstance.m_banner320x50.loadAd(ad_req);
					// A hidden request stores -1, so the first visible show sets the clock to that
					// moment rather than reloading.
					if( visible )
					{
						sInstance.m_lastBannerRequestTS = System.currentTimeMillis();				
					}else{
						sInstance.m_lastBannerRequestTS = -1;
					}
					Log.d("AX","ADMOB: loadNewAd called 300x50");					
				}else{
					// Detached so the addView below can re-add it with the new alignment while it
					// has no parent.
					if( sInstance.m_attched300x50ToView )
					{
						sInstance.Layout.removeView(sInstance.m_banner320x50);
						sInstance.m_attched300x50ToView = false;				
					}								
				}
				sInstance.m_curBanner320x50Align=align;
				// Cleared first so a hidden request also cancels any attach the listener would do
				// on load.
				sInstance.m_show320x50 = false;
				if( visible )
				{
					sInstance.m_show320x50 = true;
					if( sInstance.m_canShow300x50 )
					{	
						sInstance.m_attched300x50ToView = true;
						sInstance.Layout.addView(sInstance.m_banner320x50,sInstance.GetAlignmentOld(align));		
						// Example with a refresh maximum of 30: a banner shown 45000 ms after its
						// last load is reloaded now and the clock is reset, while at 20000 ms it
						// is only re-attached.
						if ( sInstance.m_lastBannerRequestTS == -1)
						{
							sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
						}else if( System.currentTimeMillis() - sInstance.m_lastBannerRequestTS > (sInstance.Banner300x50RefreshMax)*1000)
						{
							Log.d("AX","ADMOB: loadNewAd called 300x50");							
							AdRequest ad_req=new AdRequest.Builder().build();
							sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
							sInstance.m_banner320x50.loadAd(ad_req);
						}
					}				
				}
			}catch ( Exception e )
			{
				Log.d("AX","ADMOB EXCEPTION:" + e.toString());
			}
		}
	}

	public static void show300x50(int align)
	{
		if ( sInstance != null )
			request300x50(true,align);
	}

	/**
	 * While no banner ad has loaded and the interval has elapsed, this reloads the existing view
	 * or builds a hidden one, then restarts the clock so the next retry waits a full interval.
	 */
	public static boolean Has3020x50Ad()
	{
		boolean ret = false;
		if( sInstance != null )
		{
			if( !sInstance.mHas300x50Ad )
			{
				if( System.currentTimeMillis() - sInstance.m_lastBannerRequestTS > (sInstance.Banner300x50RefreshMax)*1000)
				{
					Log.d("AX","ADMOB: Has3020x50Ad false reload called 300x50");							
					
					
					if( sInstance.m_banner320x50 != null )
					{
						Log.d("AX","ADMOB: loadNewAd from Has3020x50Ad called 300x50");							
						AdRequest ad_req=new AdRequest.Builder().build();
						sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
						sInstance.m_banner320x50.loadAd(ad_req);
					}else{
						// The hidden request stores -1, which the assignment below overwrites with
						// the current time.
						request300x50(false,0);
					}
					sInstance.m_lastBannerRequestTS = System.currentTimeMillis();
				}
			}
		
			ret = sInstance.mHas300x50Ad;
		}
		return ret;
	}

	/**
	 * Any exception, including sInstance being null, is swallowed. The banner is detached before it
	 * is destroyed, and clearing m_canShow300x50 lets the next load attach again.
	 */
	public static void AxStop()
	{
		try
		{
			if( sInstance.m_banner320x50 != null )
			{
				if( sInstance.m_attched300x50ToView )
				{
					sInstance.Layout.removeView(sInstance.m_banner320x50);
					sInstance.m_attched300x50ToView = false;				
				}
				sInstance.m_banner320x50.destroy();
				sInstance.m_banner320x50 = null;
				sInstance.m_canShow300x50 = false;
			}
		}catch (Exception e)
		{
		}
	}
	
	
	/**
	 * Keeps the view and its ad so a later request300x50 can re-attach without a new load.
	 * Clearing m_show320x50 also stops the listener from attaching it.
	 */
	public static void invalidateAll300x50()
	{
		if ( sInstance != null )
		{
			try
			{
				sInstance.m_show320x50 = false;
				if( sInstance.m_banner320x50 != null )
				{					
					if( sInstance.m_attched300x50ToView )
					{
						sInstance.Layout.removeView(sInstance.m_banner320x50);
						sInstance.m_attched300x50ToView = false;				
					}								
				}								
			}catch ( Exception e )
			{}		
		}
	}
	
	
	/**
	 * The medium rectangle is built and loaded once, with no listener. After that each call
	 * detaches it and re-adds it when visible, so calling again with another align repositions it.
	 */
	public static void request300x250(boolean visible,int align)
	{
		if ( sInstance != null )
		{
			try
			{
				if( sInstance.m_banner300x250 == null )
				{
					sInstance.m_banner300x250 = new AdView(sInstance.mContext);
					sInstance.m_banner300x250.setAdSize(AdSize.MEDIUM_RECTANGLE);
					sInstance.m_banner300x250.setAdUnitId(sInstance.AdMobpublisherID);
					AdRequest ad_req=new AdRequest.Builder().build();
					sInstance.m_banner300x250.loadAd(ad_req);
					Log.d("AX","ADMOB: loadNewAd called 300x250");
				}
				if( sInstance.m_attched300x250ToView )
				{
					sInstance.Layout.removeView(sInstance.m_banner300x250);
					sInstance.m_attched300x250ToView = false;
				}
				if( visible )
				{
					sInstance.m_attched300x250ToView = true;
					sInstance.Layout.addView(sInstance.m_banner300x250,sInstance.GetAlignmentOld(align));
				}
			}catch ( Exception e )
			{
				Log.d("AX","ADMOB EXCEPTION:" + e.toString());
			}
		}
	}
	
	public static void show300x250(int align)	
	{
		if ( sInstance != null )
		{
			request300x250(true,align);
		}			
	}
	
	/**
	 * Detaches only, so show300x250 reuses the view and its loaded ad.
	 */
	public static void invalidateAll300x250()
	{
		if ( sInstance != null )
		{
			if( sInstance.m_attched300x250ToView )
			{
				sInstance.Layout.removeView(sInstance.m_banner300x250);
				sInstance.m_attched300x250ToView = false;
			}
		}		
	}
	
	
	/**
	 * Requires m_fullscreenView to be set. It runs when the interstitial is built and again after
	 * each close, so another ad is preloaded.
	 */
	private void requestNewFullscreen()
	{
		AdRequest ad_req=new AdRequest.Builder().build();		
		m_fullscreenView.loadAd(ad_req);
	}
	
	/**
	 * Builds the interstitial, again after a failed load, and preloads it. Auto-show from onAdLoaded
	 * happens only on the first load and only while m_showFullscreen is still set.
	 */
	public static void requestFullscreen(boolean showNow)
	{
		if ( sInstance != null )
		{
			if ( sInstance.m_fullscreenView == null )
			{
				sInstance.m_fullscreenView = new InterstitialAd(sInstance.mContext);
				sInstance.m_fullscreenView.setAdUnitId(sInstance.AdMobpublisherIDFS);
				
				sInstance.m_fullscreenView.setAdListener(new AdListener() {
					  @Override
					  public void onAdOpened() {			       
					    // Tells the script side the interstitial is on screen, and onAdClosed
					    // posts the matching closing macro.
					    AXJNILib.postAxScript("RunMacro(AXADS,0,SHOWING_FULLSCREEN)");					    
					  }

					  @Override
					  public void onAdLoaded() {
					    Log.e("AX","ADMOB: onReceiveAd fullscreen");
					    sInstance.mHasFullscreenAd = true;
						if( !sInstance.m_canShowFullscreen )
						{			
							sInstance.m_canShowFullscreen = true;
							if( sInstance.m_showFullscreen )
							{
								Log.e("AX","ADMOB: onReceiveAd fullscreen show");								
								sInstance.m_fullscreenView.show();
								sInstance.m_showFullscreen = false;
							}
						}
					  }

					  @Override
					  public void onAdClosed() {
					    AXJNILib.postAxScript("RunMacro(AXADS,0,CLOSING_FULLSCREEN)");
					    sInstance.requestNewFullscreen();
					  }
		
					  @Override
					  public void onAdFailedToLoad(int errorCode) {	
						  // No retry here. Dropping the view makes the next requestFullscreen build
						  // and load a fresh one.
						  sInstance.m_fullscreenView = null;
						  Log.e("AX","ADMOB: onAdFailedToLoad fullscreen backfilling");
						  AxHub.BackfillFullscreen();
					  }
					});
	
				sInstance.requestNewFullscreen();
			}
		
			// Passing false also clears the auto-show flag, so a first load still in flight will
			// not pop up.
			if( showNow )
			{
				Log.e("AX","AdMob requestFullscreen");
				sInstance.m_showFullscreen = true;
				if( sInstance.m_fullscreenView.isLoaded() )
				{
					Log.e("AX","ADMOB: fullscreen show");
					sInstance.m_fullscreenView.show();
				}
			}else
			{
				sInstance.m_showFullscreen = false;
			}
		}
	}
	
	public static void showFullscreen()
	{
		if( sInstance != null )
		{
			requestFullscreen(true);
		}
	}
}
