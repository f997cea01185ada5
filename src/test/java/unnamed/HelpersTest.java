/*
 * Robolectric tests of shared helpers: ScoreManager keeps the shortest time per level and
 * publishes only when signed in with clients, and AudioFeedback allows ads only while a network is
 * active. Play Games calls are seen through the lines that the stub clients log under the tag
 * Games.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class HelpersTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private ScoreRecord record ( long elapsed )
    {
        ScoreRecord record = new ScoreRecord();
        record.setLevelName( "easy_level" );
        record.setElapsedTime( String.valueOf( elapsed ) );
        return record;
    }

    @Test
    public void saveScoreKeepsShortestPerLevel ()
    {
        // A level with no saved score reads back Long.MAX_VALUE, so any real time beats it.
        assertEquals( String.valueOf( Long.MAX_VALUE ), ScoreManager.getHighScore( context, "easy_level" ).getSeconds() );
        ScoreManager.saveScore( context, record( 9000 ) );
        ScoreManager.saveScore( context, record( 4000 ) );
        ScoreManager.saveScore( context, record( 7000 ) );
        // Times are saved in milliseconds: 4000 beats 9000 and 7000 whatever the order of saving,
        // and comes back as 4 seconds.
        assertEquals( "4", ScoreManager.getHighScore( context, "easy_level" ).getSeconds() );
        assertEquals( String.valueOf( Long.MAX_VALUE ), ScoreManager.getHighScore( context, "hard_level" ).getSeconds() );
    }

    @Test
    public void publishScoreOnlyWhenSignedInWithClients ()
    {
        Activity activity = Robolectric.setupActivity( Activity.class );
        ScoreManager.publishScore( context, Games.getLeaderboardsClient( activity, null ),
                                   Games.getAchievementsClient( activity, null ), record( 4000 ), false, 0 );
        ScoreManager.publishScore( context, null, null, record( 4000 ), true, 0 );
        // Neither the signed-out call nor the call without clients may reach the clients.
        assertTrue( ShadowLog.getLogsForTag( "Games" ).isEmpty() );
        ScoreManager.publishScore( context, Games.getLeaderboardsClient( activity, null ),
                                   Games.getAchievementsClient( activity, null ), record( 4000 ), true, 0 );
        // Expects exactly two Games log lines from this one signed-in call.
        assertEquals( 2, ShadowLog.getLogsForTag( "Games" ).size() );
    }

    @Test
    public void noAdsOffline ()
    {
        assertTrue( AudioFeedback.canShowAds( context ) );
        // With no active network, canShowAds turns false, while it was true with Robolectric's
        // default network.
        shadowOf( (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
        assertFalse( AudioFeedback.canShowAds( context ) );
    }
}
