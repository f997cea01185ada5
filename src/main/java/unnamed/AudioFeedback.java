/*
 * Static helpers for feedback and ads: a connectivity check, AerServ banner setup, one shared
 * MediaPlayer for sounds, and vibration through the system service.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;

/**
 * Sound, vibration and the ad banner.
 */
public class AudioFeedback
{
    private static MediaPlayer player;

    /**
     * Ads need a network connection.
     */
    public static boolean canShowAds ( Context context )
    {
        ConnectivityManager manager =
                (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // Null when no network is active, which the check treats as no connection.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setupBanner ( Activity activity, AerServBanner banner )
    {
        banner.configure( new AerServConfig( activity, "YOUR_AERSERV_BANNER_ID" ) ).show();
    }

    /**
     * Plays a raw sound on the given stream, replacing the one playing.
     */
    public static void playSound ( Context context, int resId, int streamType, boolean loop )
    {
        // Only one sound plays at a time: any earlier player is stopped and released before a new
        // one is made.
        stopSound();
        player = new MediaPlayer();
        try
        {
            player.setAudioStreamType( streamType );
            // Points the player at the raw resource through an android.resource URI built from the
            // package name and the resource id.
            player.setDataSource( context,
                                  Uri.parse( "android.resource://" + context.getPackageName() + "/" + resId ) );
            player.setLooping( loop );
            player.prepare();
            player.start();
        }
        catch ( Exception e )
        {
            Log.e( "PuzzleC", "can't play sound", e );
            // Releasing and clearing the failed player keeps stopSound from calling stop on it
            // later.
            player.release();
            player = null;
        }
    }

    public static void stopSound ()
    {
        if ( player != null )
        {
            player.stop();
            player.release();
            player = null;
        }
    }

    public static void vibrate ( Context context, long milliseconds )
    {
        ( (Vibrator)context.getSystemService( Context.VIBRATOR_SERVICE ) ).vibrate( milliseconds );
    }
}
