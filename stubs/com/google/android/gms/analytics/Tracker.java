// Stand-in for Google Analytics: send() only logs the hit (tag "Tracker").
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
    public void send( Map<String, String> hit )
    {
        Log.i( "Tracker", String.valueOf( hit ) );
    }
}
