// Stand-in for Google Mobile Ads (AdMob): ad callbacks, never called here.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }
}
