// Stand-in for the AerServ SDK: placement settings for a banner or interstitial.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig
{
    final String placementId;
    AerServEventListener listener;
    boolean preload;

    public AerServConfig( Context context, String placementId )
    {
        this.placementId = placementId;
    }

    public AerServConfig setEventListener( AerServEventListener listener )
    {
        this.listener = listener;
        return this;
    }

    public AerServConfig setPreload( boolean preload )
    {
        this.preload = preload;
        return this;
    }

    /**
     * This stub ignores precache, which in the AerServ SDK caches ads ahead.
     */
    public AerServConfig setPrecache( boolean precache )
    {
        return this;
    }
}
