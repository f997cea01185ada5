// Stand-in for Google Play Games: submitScore() only logs (tag "Games").
package com.google.android.gms.games;

import android.util.Log;

public class LeaderboardsClient
{
    LeaderboardsClient()
    {
    }

    public void submitScore( String id, long score )
    {
        Log.i( "Games", "submitScore " + id + " " + score );
    }
}
