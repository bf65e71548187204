// Stand-in for Google Mobile Ads (the ad service is not rebuilt): a request fills while the device
// has a connected network and fails with error 2 (network) otherwise.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {

	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}

	/** Answers on the main looper, as the service does: the ad fills while the device has a connected network. */
	void answer(final Context context, final Consumer<Boolean> filled)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			NetworkInfo network = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			filled.accept(network != null && network.isConnected());
		});
	}

	static void tell(AdListener listener, boolean filled)
	{
		if( listener == null )
			return;
		if( filled )
			listener.onAdLoaded();
		else
			listener.onAdFailedToLoad(2);
	}
}
