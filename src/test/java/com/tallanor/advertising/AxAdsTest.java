/*
 * Checks AxAdmob and AxAmazonAds by their static calls alone. Each test clears both singletons,
 * builds a fresh activity and layout, and then checks the layout's children, their alignment rules
 * and the messages logged under the tag AX. The paused main looper controls time: idle delivers
 * the pending load answers, and idleFor(31) goes past the refresh setting of 30. A failure comes
 * from clearing the active network, which both ad SDK classes read when they answer.
 */
package com.tallanor.advertising;

import static android.widget.RelativeLayout.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives both classes through their static calls, as the engine does. Loads answer on the main
 * looper; a failed load comes from taking the network away.
 */
@RunWith(RobolectricTestRunner.class)
public class AxAdsTest {

	/**
	 * Counts how many AdMob banner loads have started; the message is logged when a load is asked
	 * for, before its answer arrives.
	 */
	private static final String LOADED_320x50 = "ADMOB: loadNewAd called 300x50";

	private Activity activity;
	private RelativeLayout layout;
	/**
	 * Pixels, with integer division: a 480-pixel-high screen gives 480 * 50 / 320 = 75.
	 */
	private int bannerHeight;
	/**
	 * Kept so that connect(true) can bring back the network that connect(false) cleared.
	 */
	private NetworkInfo connected;

	@Before
	public void setUp() throws Exception
	{
		// Both instances outlive a test in Robolectric's sandbox.
		field(AxAdmob.class, "sInstance").set(null, null);
		field(AxAmazonAds.class, "sInstance").set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		// Both classes scale a 320x50 banner to the screen's height.
		bannerHeight = activity.getResources().getDisplayMetrics().heightPixels * 50 / 320;
		connected = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
	}

	private void initialize()
	{
		AxAdmob.initialize(activity, layout, activity);
		AxAmazonAds.initialize(activity, layout, activity);
	}

	/**
	 * With no instance, every call must return quietly: no exception, no ad reported and no AX
	 * message.
	 */
	@Test
	public void callsBeforeInitializeDoNothing()
	{
		AxAdmob.show300x50(5);
		AxAdmob.showFullscreen();
		AxAdmob.AxStop();
		AxAmazonAds.show300x50(5);
		idle();
		assertFalse(AxAdmob.Has3020x50Ad());
		assertFalse(AxAmazonAds.Has320x50Ad());
		assertTrue(ShadowLog.getLogsForTag("AX").isEmpty());
	}

	/**
	 * The IDs and intervals are read by name from the app's resources through AXJNILib. A second
	 * initialize with another layout changes nothing, so both banners still land in the first
	 * layout.
	 */
	@Test
	public void settingsAreReadByNameAndOnlyOnce() throws Exception
	{
		initialize();
		Object admob = field(AxAdmob.class, "sInstance").get(null);
		assertEquals("ca-app-pub-3940256099942544/6300978111", field(AxAdmob.class, "AdMobpublisherID").get(admob));
		assertEquals("ca-app-pub-3940256099942544/1033173712", field(AxAdmob.class, "AdMobpublisherIDFS").get(admob));
		assertEquals(30, field(AxAdmob.class, "Banner300x50RefreshMax").get(admob));
		assertEquals("sample-app-v1_pub-2", AxAmazonAds.AMAZON_APP_KEY);
		assertEquals(30, field(AxAmazonAds.class, "AMAZON_Banner300x50RefreshMax").get(null));

		RelativeLayout other = new RelativeLayout(activity);
		AxAdmob.initialize(activity, other, activity);
		AxAmazonAds.initialize(activity, other, activity);
		AxAdmob.show300x50(1);
		AxAmazonAds.show300x50(9);
		idle();
		assertEquals(2, layout.getChildCount());
		assertEquals(0, other.getChildCount());
		// The sample key turns on the Amazon SDK's logging and test ads.
		assertEquals("test ad loaded", ShadowLog.getLogsForTag("AmazonAds").get(0).msg);
	}

	@Test
	public void admobBannerIsScaledAndAttachedOnItsFirstLoad()
	{
		initialize();
		AxAdmob.show300x50(5);
		assertEquals(0, layout.getChildCount());
		idle();
		View banner = shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL);
		// AdView's onMeasure reports its AdSize times the display density, so this checks the size
		// AxAdmob chose.
		banner.measure(0, 0);
		assertEquals(bannerHeight, banner.getMeasuredHeight());
	}

	@Test
	public void admobPrefetchShowsWithoutReloadAndReloadsAfterTheInterval()
	{
		initialize();
		// Loads without showing, so the layout stays empty after the answer.
		AxAdmob.request300x50(false, 1);
		idle();
		assertEquals(0, layout.getChildCount());
		AxAdmob.show300x50(9);
		View banner = shownAt(ALIGN_RIGHT, ALIGN_BOTTOM);
		AxAdmob.show300x50(1);
		assertSame(banner, shownAt(ALIGN_LEFT, ALIGN_TOP));
		// Moving the banner from 9 to 1 reused it and started no new load.
		assertEquals(1, logged(LOADED_320x50));
		// Past the refresh setting of 30, so the next show starts a second load.
		idleFor(31);
		AxAdmob.show300x50(1);
		assertEquals(2, logged(LOADED_320x50));
	}

	/**
	 * Over three polls across 31 seconds only one load starts, and its answer turns the poll true
	 * without attaching a view.
	 */
	@Test
	public void admobPollRequestsAtMostOncePerInterval()
	{
		initialize();
		assertFalse(AxAdmob.Has3020x50Ad());
		idleFor(31);
		assertFalse(AxAdmob.Has3020x50Ad());
		assertFalse(AxAdmob.Has3020x50Ad());
		assertEquals(1, logged(LOADED_320x50));
		idle();
		assertTrue(AxAdmob.Has3020x50Ad());
		assertEquals(0, layout.getChildCount());
	}

	/**
	 * Hiding detaches the AdView but keeps it, so the next show reuses it without a load; after
	 * AxStop the next show loads a new view.
	 */
	@Test
	public void admobHideKeepsTheBannerAndStopDestroysIt()
	{
		initialize();
		AxAdmob.show300x50(5);
		idle();
		View banner = layout.getChildAt(0);
		AxAdmob.invalidateAll300x50();
		assertEquals(0, layout.getChildCount());
		AxAdmob.show300x50(5);
		assertSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
		assertEquals(1, logged(LOADED_320x50));

		AxAdmob.invalidateAll300x50();
		AxAdmob.AxStop();
		AxAdmob.show300x50(5);
		idle();
		assertNotSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
	}

	/**
	 * Attached at once, with no idle; a second show moves the same view, with 3 giving left-bottom
	 * and 7 right-top.
	 */
	@Test
	public void admobMediumRectangleShowsAtTheAlignmentAndHides()
	{
		initialize();
		AxAdmob.show300x250(3);
		View rectangle = shownAt(ALIGN_LEFT, ALIGN_BOTTOM);
		AxAdmob.show300x250(7);
		assertSame(rectangle, shownAt(ALIGN_RIGHT, ALIGN_TOP));
		AxAdmob.invalidateAll300x250();
		assertEquals(0, layout.getChildCount());
	}

	/**
	 * The player opens and closes at once, and a second load follows, hence two onReceiveAd
	 * messages.
	 */
	@Test
	public void admobInterstitialShowsWhenLoadedAndPreloadsTheNext()
	{
		initialize();
		AxAdmob.requestFullscreen(false);
		idle();
		assertEquals(0, logged("postAxScript: RunMacro(AXADS,0,SHOWING_FULLSCREEN)"));
		AxAdmob.showFullscreen();
		idle();
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,SHOWING_FULLSCREEN)"));
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,CLOSING_FULLSCREEN)"));
		assertEquals(2, logged("ADMOB: onReceiveAd fullscreen"));
	}

	/**
	 * A show asked for before any load is honoured when the answer arrives; one idle is enough
	 * because tasks posted during the idle also run.
	 */
	@Test
	public void admobInterstitialAskedForBeforeItLoadsShowsOnLoad()
	{
		initialize();
		AxAdmob.showFullscreen();
		idle();
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,SHOWING_FULLSCREEN)"));
	}

	/**
	 * Each failed load posts its own backfill script, and after reconnecting the banner and the
	 * full-screen ad both succeed.
	 */
	@Test
	public void failedLoadsAreBackfilledAndTheBannerIsBuiltAgain()
	{
		initialize();
		connect(false);
		AxAdmob.show300x50(5);
		AxAdmob.requestFullscreen(false);
		idle();
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,BACKFILL_300x50)"));
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,BACKFILL_FULLSCREEN)"));

		connect(true);
		AxAdmob.show300x50(5);
		AxAdmob.showFullscreen();
		idle();
		shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL);
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,SHOWING_FULLSCREEN)"));

		// A refresh that fails takes the shown banner down; the next show builds one banner.
		idleFor(31);
		connect(false);
		AxAdmob.show300x50(5);
		idle();
		assertEquals(0, layout.getChildCount());
		assertEquals(2, logged("postAxScript: RunMacro(AXADS,0,BACKFILL_300x50)"));
		connect(true);
		AxAdmob.show300x50(5);
		idle();
		shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL);
	}

	/**
	 * The Amazon banner's height comes from its layout params; after the interval the old banner
	 * stays until the new load answers and a new view replaces it.
	 */
	@Test
	public void amazonBannerIsPromotedOnLoadAndRefreshedAfterTheInterval()
	{
		initialize();
		AxAmazonAds.show300x50(5);
		assertEquals(0, layout.getChildCount());
		idle();
		View banner = shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL);
		assertEquals(bannerHeight, banner.getLayoutParams().height);
		idleFor(31);
		AxAmazonAds.show300x50(5);
		assertSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
		idle();
		assertNotSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
	}

	/**
	 * After a failed load the poll stays false; once the interval has passed it starts a second
	 * load, whose answer makes it true without attaching a view.
	 */
	@Test
	public void amazonPollStartsOverAfterTheIntervalWithNothingLoaded()
	{
		initialize();
		connect(false);
		AxAmazonAds.show300x50(5);
		idle();
		assertFalse(AxAmazonAds.Has320x50Ad());
		idleFor(31);
		connect(true);
		assertFalse(AxAmazonAds.Has320x50Ad());
		idle();
		assertTrue(AxAmazonAds.Has320x50Ad());
		assertEquals(0, layout.getChildCount());
		assertEquals(2, logged("AMAZONAD: loadNewAd called 300x50"));
	}

	@Test
	public void amazonFailedLoadsAreBackfilledAndDropped()
	{
		initialize();
		connect(false);
		AxAmazonAds.show300x50(5);
		idle();
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,BACKFILL_300x50)"));
		connect(true);
		AxAmazonAds.show300x50(5);
		idle();
		View banner = shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL);

		// A failed refresh leaves the shown banner in place and lets the next refresh start.
		idleFor(31);
		connect(false);
		AxAmazonAds.show300x50(5);
		idle();
		assertSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
		connect(true);
		idleFor(31);
		AxAmazonAds.show300x50(5);
		idle();
		assertNotSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
		// Still one, because the refresh that failed while a banner was shown posted no backfill.
		assertEquals(1, logged("postAxScript: RunMacro(AXADS,0,BACKFILL_300x50)"));
	}

	/**
	 * Hiding detaches the banner, and the next show reattaches the same view at once.
	 */
	@Test
	public void amazonHideDetachesTheBanner()
	{
		initialize();
		AxAmazonAds.show300x50(5);
		idle();
		View banner = layout.getChildAt(0);
		AxAmazonAds.invalidateAll300x50();
		assertEquals(0, layout.getChildCount());
		AxAmazonAds.show300x50(5);
		assertSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
	}

	/**
	 * AxStop removes the banner at once; the next show waits for a fresh load and then attaches a
	 * different view.
	 */
	@Test
	public void amazonStopDestroysTheBannerAndTheNextRequestBuildsANewOne()
	{
		initialize();
		AxAmazonAds.show300x50(5);
		idle();
		View banner = layout.getChildAt(0);
		AxAmazonAds.AxStop();
		assertEquals(0, layout.getChildCount());
		AxAmazonAds.show300x50(5);
		assertEquals(0, layout.getChildCount());
		idle();
		assertNotSame(banner, shownAt(CENTER_HORIZONTAL, CENTER_VERTICAL));
	}

	/** Takes the network away, or gives it back. */
	private void connect(boolean on)
	{
		// AdRequest and AdLayout both fail a load when the active network is null.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? connected : null);
	}

	/**
	 * getDeclaredField sees private fields declared on owner itself and throws
	 * NoSuchFieldException if the name no longer matches.
	 */
	private static Field field(Class<?> owner, String name) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Runs every task due on the paused main looper, including tasks posted while it runs, without
	 * moving the clock.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Counts exact matches under the tag AX, where both the ad classes and AXJNILib.postAxScript
	 * log.
	 */
	private static long logged(String message)
	{
		return ShadowLog.getLogsForTag("AX").stream().filter(log -> log.msg.equals(message)).count();
	}

	/** The layout holds one view, aligned by exactly these rules. */
	private View shownAt(int... verbs)
	{
		assertEquals(1, layout.getChildCount());
		int[] rules = ((RelativeLayout.LayoutParams)layout.getChildAt(0).getLayoutParams()).getRules();
		// getRules is indexed by verb, so everything stays 0 except TRUE (-1) at each listed verb.
		// For example, shownAt(ALIGN_LEFT, ALIGN_TOP) expects -1 at indexes 5 and 6, and any extra
		// rule fails.
		int[] expected = new int[rules.length];
		for( int verb : verbs )
			expected[verb] = TRUE;
		assertArrayEquals(expected, rules);
		return layout.getChildAt(0);
	}
}
