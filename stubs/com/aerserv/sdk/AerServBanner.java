// Stand-in for the AerServ SDK: an empty banner view whose calls only log (tag "AerServ").
package com.aerserv.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout
{
    public AerServBanner( Context context )
    {
        super( context );
    }

    public AerServBanner( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public AerServBanner configure( AerServConfig config )
    {
        Log.d( "AerServ", "configure banner " + config.placementId );
        return this;
    }

    /**
     * Only logs here; in the AerServ SDK, show() displays the banner ad.
     */
    public void show()
    {
        Log.d( "AerServ", "show banner" );
    }

    public void play()
    {
        Log.d( "AerServ", "play banner" );
    }

    public void pause()
    {
        Log.d( "AerServ", "pause banner" );
    }
}
