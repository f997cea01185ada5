// Stand-in for the AerServ SDK: a preloaded interstitial is ready at once; show() only logs.
package com.aerserv.sdk;

import android.util.Log;

import java.util.ArrayList;

public class AerServInterstitial
{
    public AerServInterstitial( AerServConfig config )
    {
        if ( config.preload && config.listener != null )
            config.listener.onAerServEvent( AerServEvent.PRELOAD_READY, new ArrayList<Object>() );
    }

    public void show()
    {
        Log.i( "AerServ", "show interstitial" );
    }
}
