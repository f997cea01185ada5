// Stand-in for Google Play Games: hands out the game clients for an account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games
{
    public static AchievementsClient getAchievementsClient( Activity activity, GoogleSignInAccount account )
    {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient( Activity activity, GoogleSignInAccount account )
    {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient( Activity activity, GoogleSignInAccount account )
    {
        return new PlayersClient( account );
    }
}
