package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

/**
 * Keeps the best score for each level name, and publishes scores to the game services.
 */
public class ScoreManager
{
    private static SharedPreferences prefs ( Context context )
    {
        return context.getSharedPreferences( "puzzle_scores", Context.MODE_PRIVATE );
    }

    /**
     * Stores the record unless a shorter one is already stored under its level name.
     */
    public static void saveScore ( Context context, ScoreRecord record )
    {
        String name = record.getLevelName();
        ScoreRecord best = getHighScore( context, name );
        if ( best.getElapsedTime() != null &&
             Long.parseLong( best.getElapsedTime() ) <= Long.parseLong( record.getElapsedTime() ) )
            return;
        prefs( context ).edit()
                .putString( name + "_elapsed", record.getElapsedTime() )
                .putString( name + "_time", record.getTimeText() )
                .putString( name + "_moves", record.getMoves() )
                .putString( name + "_option", record.getOptionUsed() )
                .apply();
    }

    /**
     * The stored best for the level name; with none stored, a record with no time.
     */
    public static ScoreRecord getHighScore ( Context context, String levelName )
    {
        SharedPreferences prefs = prefs( context );
        ScoreRecord record = new ScoreRecord();
        record.setLevelName( levelName );
        record.setElapsedTime( prefs.getString( levelName + "_elapsed", null ) );
        record.setTimeText( prefs.getString( levelName + "_time", null ) );
        record.setMoves( prefs.getString( levelName + "_moves", null ) );
        record.setOptionUsed( prefs.getString( levelName + "_option", null ) );
        return record;
    }

    /**
     * Submits the time to the level name's leaderboard and unlocks the finished level's
     * achievement; does nothing unless signed in with both clients.
     */
    public static void publishScore ( Context context, LeaderboardsClient leaderboards,
                                      AchievementsClient achievements, ScoreRecord record,
                                      boolean signedIn, int level )
    {
        if ( !signedIn || leaderboards == null || achievements == null )
            return;
        leaderboards.submitScore( "YOUR_LEADERBOARD_ID_" + record.getLevelName(),
                                  Long.parseLong( record.getElapsedTime() ) );
        achievements.unlock( "YOUR_ACHIEVEMENT_ID_LEVEL_" + level );
    }
}
