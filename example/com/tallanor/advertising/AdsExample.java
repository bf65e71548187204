/*
 * Shows, by printing, which ad views the layout holds after one round of setup and requests.
 * ShadowLog writes to standard output, so the AX log lines appear next to the printout. The main
 * looper is drained only once, after all the requests, so only loads that have answered by then
 * have attached their views.
 */
package com.tallanor.advertising;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host engine's part: its activity holds a RelativeLayout, sets both classes up and asks
 * for every ad, then prints what the layout holds. Run with: mvn test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	/**
	 * RULE_NAMES[r] labels RULES[r], so both arrays must keep the same order and length.
	 */
	private static final String[] RULE_NAMES = { "ALIGN_LEFT", "ALIGN_TOP", "ALIGN_RIGHT", "ALIGN_BOTTOM", "CENTER_HORIZONTAL", "CENTER_VERTICAL" };
	private static final int[] RULES = { RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL };

	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		activity.setContentView(layout);

		AxAdmob.initialize(activity, layout, activity);
		AxAmazonAds.initialize(activity, layout, activity);
		// The argument picks the alignment: in the tests 1 gives left-top, 3 left-bottom, 5
		// centre, 7 right-top and 9 right-bottom.
		AxAdmob.show300x50(3);
		AxAmazonAds.show300x50(4);
		AxAdmob.show300x250(5);
		AxAdmob.showFullscreen();
		// Load answers are posted to the main looper, so without this no banner would be attached
		// before the listing.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("The layout holds " + layout.getChildCount() + " views:");
		for( int i = 0; i < layout.getChildCount(); i++ )
		{
			View child = layout.getChildAt(i);
			StringBuilder line = new StringBuilder(child.getClass().getName());
			for( int r = 0; r < RULES.length; r++ )
				if( ((RelativeLayout.LayoutParams)child.getLayoutParams()).getRule(RULES[r]) != 0 )
					line.append(' ').append(RULE_NAMES[r]);
			System.out.println(line);
		}
	}
}
