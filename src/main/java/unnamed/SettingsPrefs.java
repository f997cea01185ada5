/*
 * Static getters and setters over one private SharedPreferences file, each pair using one fixed
 * key and a default for when nothing is stored yet. Setters use apply, so later reads see the new
 * value at once while the disk write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's stored preferences, all in one SharedPreferences file.
 */
public class SettingsPrefs
{
    private static SharedPreferences prefs ( Context context )
    {
        return context.getSharedPreferences( "puzzle_settings", Context.MODE_PRIVATE );
    }

    public static boolean isOptionChecked ( Context context )
    {
        // Off by default; the board reads this flag on each draw to decide whether to paint tile
        // numbers.
        return prefs( context ).getBoolean( "option_checked", false );
    }

    public static void setOptionChecked ( Context context, boolean checked )
    {
        prefs( context ).edit().putBoolean( "option_checked", checked ).apply();
    }

    public static int getCurrentLevel ( Context context )
    {
        // Starts at 0 when nothing is stored.
        return prefs( context ).getInt( "current_level", 0 );
    }

    public static void setCurrentLevel ( Context context, int level )
    {
        prefs( context ).edit().putInt( "current_level", level ).apply();
    }

    /**
     * Board size: 3 easy, 4 medium, 5 hard.
     */
    public static int getDifficultyLevel ( Context context )
    {
        // The settings screen checks the radio button at index value minus 3, so a stored value
        // outside 3..5 would index past its buttons.
        return prefs( context ).getInt( "difficulty_level", 3 );
    }

    public static void setDifficultyLevel ( Context context, int level )
    {
        prefs( context ).edit().putInt( "difficulty_level", level ).apply();
    }

    /**
     * 1 puts the blank first in the solved picture, 0 last.
     */
    public static int getBlankFirst ( Context context )
    {
        // Stored as an int rather than a boolean; the settings checkbox writes 1 when checked and
        // reads it back by comparing to 1.
        return prefs( context ).getInt( "blank_first", 0 );
    }

    public static void setBlankFirst ( Context context, int blankFirst )
    {
        prefs( context ).edit().putInt( "blank_first", blankFirst ).apply();
    }

    public static boolean isSoundEffectsEnabled ( Context context )
    {
        // Sound effects and vibration both default to on.
        return prefs( context ).getBoolean( "sound_effects", true );
    }

    public static void setSoundEffectsEnabled ( Context context, boolean enabled )
    {
        prefs( context ).edit().putBoolean( "sound_effects", enabled ).apply();
    }

    public static boolean isVibrationEnabled ( Context context )
    {
        return prefs( context ).getBoolean( "vibration", true );
    }

    public static void setVibrationEnabled ( Context context, boolean enabled )
    {
        prefs( context ).edit().putBoolean( "vibration", enabled ).apply();
    }

    /**
     * The purchase flag for the ad-free version. Nothing in the app writes it.
     */
    public static boolean isAdFree ( Context context )
    {
        return prefs( context ).getBoolean( "ad_free", false );
    }
}
