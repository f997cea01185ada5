// Stand-in for Unity Ads: initialize() only logs; no ad is ever ready.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds
{
    public enum FinishState
    {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError
    {
        NOT_INITIALIZED, INTERNAL_ERROR
    }

    public static void initialize( Activity activity, String gameId, IUnityAdsListener listener )
    {
        Log.d( "UnityAds", "initialize " + gameId );
    }

    public static boolean isReady()
    {
        return false;
    }
}
