// Stand-in for Google Play Games: unlock() only logs (tag "Games").
package com.google.android.gms.games;

import android.util.Log;

public class AchievementsClient
{
    AchievementsClient()
    {
    }

    public void unlock( String id )
    {
        Log.i( "Games", "unlock " + id );
    }
}
