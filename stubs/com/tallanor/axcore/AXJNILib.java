// Stand-in for the engine core's Java bridge. The native engine is not rebuilt here: resources are
// read for real, and a script the engine would run is only logged.
package com.tallanor.axcore;

import android.app.Activity;
import android.util.Log;

public class AXJNILib {

	public static String GetPackageResourceByName(Activity activity, String name)
	{
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	public static int GetPackageResourceByNameInt(Activity activity, String name)
	{
		return activity.getResources().getInteger(activity.getResources().getIdentifier(name, "integer", activity.getPackageName()));
	}

	public static void postAxScript(String script)
	{
		Log.d("AX", "postAxScript: " + script);
	}
}
