/*
 * Robolectric tests that drive SlidePuzzleActivity the way a user would: touch events are
 * dispatched to the activity, key events to the board, and clicks go to the tab bar views and
 * dialog buttons. Helpers read board state as plain number arrays and find tiles by their step
 * distance from the blank on the 3 x 3 board the default difficulty gives. The looper is advanced
 * by hand, so timer text and delayed dialogs can be checked at exact points. Some tests check
 * stored preferences and the Tracker and AerServ log tags.
 */
package com.dravorio.mlbb.legend.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravorio.mlbb.legend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.SettingsPrefs;

/**
 * The game's features, through the activity as Robolectric starts it.
 */
@RunWith( RobolectricTestRunner.class )
public class SlidePuzzleActivityTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<SlidePuzzleActivity> controller;
    private SlidePuzzleActivity activity;

    private void start ( Bundle saved )
    {
        // Builds from the package's launch intent, as the launcher would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        controller = Robolectric.buildActivity( SlidePuzzleActivity.class, launch );
        // With a bundle, setup runs the create-to-resume cycle restoring from it, which is how
        // saved boards are put in.
        controller = saved == null ? controller.setup() : controller.setup( saved );
        activity = controller.get();
    }

    private void idle ( long ms )
    {
        // Advances the main looper's clock and runs every posted or delayed task due within the
        // span; the chronometer and delayed dialogs only move when this runs.
        shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
    }

    private TileView board ()
    {
        return activity.findViewById( R.id.tile_view );
    }

    private String text ( int id )
    {
        return ( (TextView)activity.findViewById( id ) ).getText().toString();
    }

    private int[] numbers ( Tile[] tiles )
    {
        int[] numbers = new int[ tiles.length ];
        for ( int i = 0; i < tiles.length; i++ )
            numbers[ i ] = tiles[ i ].getNumber();
        return numbers;
    }

    /**
     * Index of a tile at the given number of steps from the blank on the 3 x 3 board.
     */
    private int tileAt ( int steps )
    {
        Tile[] tiles = board().getTiles();
        int blank = 0;
        while ( tiles[ blank ].getNumber() != 0 )
            blank++;
        int i = 0;
        // Scans in index order, so steps 1 returns the lowest-index neighbour of the blank and
        // steps 0 returns the blank's own index.
        while ( Math.abs( i / 3 - blank / 3 ) + Math.abs( i % 3 - blank % 3 ) != steps )
            i++;
        return i;
    }

    private void tap ( int index )
    {
        // A part of 0 lifts the finger at the down point, inside touch slop, so TileView treats it
        // as a tap and moves any tile next to the blank.
        drag( index, 0 );
    }

    /**
     * Touches the tile at the index (3 x 3 board) and lifts the finger the given part of a cell
     * toward the blank.
     */
    private void drag ( int index, float part )
    {
        int[] location = new int[ 2 ];
        board().getLocationInWindow( location );
        float cell = Math.min( board().getWidth(), board().getHeight() ) / 3f;
        // Window coordinates of the cell centre, matching what the activity passes into TileView's
        // touch methods.
        float x = location[ 0 ] + ( index % 3 + 0.5f ) * cell;
        float y = location[ 1 ] + ( index / 3 + 0.5f ) * cell;
        int blank = tileAt( 0 );
        // For a neighbour only one of the two differences is nonzero (plus or minus 1), so the
        // finger moves part of a cell along that axis straight at the blank; for tile 5 with the
        // blank at 4 and part 0.6, it moves 0.6 cell left.
        float toX = x + ( blank % 3 - index % 3 ) * part * cell;
        float toY = y + ( blank / 3 - index / 3 ) * part * cell;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, x, y, 0 ) );
        activity.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_MOVE, toX, toY, 0 ) );
        activity.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_UP, toX, toY, 0 ) );
    }

    /**
     * Starts from a saved state one move (tapping tile 8) from solved, with the given time played.
     */
    private void startOneMoveFromSolved ( long time )
    {
        Tile[] tiles = new Tile[ 9 ];
        for ( int i = 0; i < 9; i++ )
            tiles[ i ] = new Tile( new int[]{ 1, 2, 3, 4, 5, 6, 7, 0, 8 }[ i ] );
        Bundle saved = new Bundle();
        // Tiles and time are the keys the activity restores a board and its elapsed time from.
        saved.putParcelableArray( "tiles", tiles );
        saved.putLong( "time", time );
        start( saved );
        // Tapping index 8 slides tile 8 into the blank at index 7, which leaves the solved board
        // and ends the round after one move.
        tap( 8 );
    }

    @Test
    public void startShowsShuffledRoundWithRunningTimer ()
    {
        start( null );
        assertEquals( 9, board().getTiles().length );
        assertFalse( board().isSolved() );
        assertEquals( "0", text( R.id.moves_textview ) );
        assertEquals( "Easy", text( R.id.title_textview ) );
        assertEquals( View.INVISIBLE, activity.findViewById( R.id.tabs_bar_view1 ).getVisibility() );
        // 2.1 seconds of clock shows as 00:02, since the chronometer shows whole seconds.
        idle( 2100 );
        assertEquals( "00:02", text( R.id.timer_view ) );
        // The round's analytics event.
        assertTrue( ShadowLog.getLogsForTag( "Tracker" ).get( 0 ).msg.contains( "start new round" ) );
    }

    @Test
    public void touchMovesOnlyTileNextToBlank ()
    {
        start( null );
        int[] before = numbers( board().getTiles() );
        // A tile at distance 2 is not next to the blank, so TileView ignores the touch.
        tap( tileAt( 2 ) );
        // 0.4 of a cell is past touch slop but short of the halfway point TileView needs, so the
        // tile springs back and no move counts; 0.6 passes that point.
        drag( tileAt( 1 ), 0.4f );
        assertEquals( "0", text( R.id.moves_textview ) );
        drag( tileAt( 1 ), 0.6f );
        assertEquals( "1", text( R.id.moves_textview ) );
        assertFalse( java.util.Arrays.equals( before, numbers( board().getTiles() ) ) );
        assertTrue( activity.findViewById( R.id.tabs_bar2_view2 ).isClickable() );
        // A counted move also vibrates, since vibration is on by default.
        assertTrue( shadowOf( (android.os.Vibrator)context.getSystemService( Context.VIBRATOR_SERVICE ) ).isVibrating() );
    }

    @Test
    public void dpadKeyMovesTile ()
    {
        start( null );
        int[] before = numbers( board().getTiles() );
        // A blank in the top row has a tile below it, any other one a tile above.
        int key = tileAt( 0 ) < 3 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
        // Dispatched to the focusable board view itself rather than through the activity.
        board().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, key ) );
        assertFalse( java.util.Arrays.equals( before, numbers( board().getTiles() ) ) );
        assertEquals( "1", text( R.id.moves_textview ) );
        assertTrue( activity.findViewById( R.id.tabs_bar2_view2 ).isClickable() );
    }

    @Test
    public void undoGoesBackThroughMoves ()
    {
        start( null );
        int[] start = numbers( board().getTiles() );
        tap( tileAt( 1 ) );
        int[] first = numbers( board().getTiles() );
        tap( tileAt( 1 ) );
        // tabs_bar2_view2 acts as undo: each click takes one move back and lowers the counter.
        activity.findViewById( R.id.tabs_bar2_view2 ).performClick();
        assertEquals( "1", text( R.id.moves_textview ) );
        assertArrayEquals( first, numbers( board().getTiles() ) );
        activity.findViewById( R.id.tabs_bar2_view2 ).performClick();
        assertArrayEquals( start, numbers( board().getTiles() ) );
        // At move 0 there is nothing left to undo, so the button stops being clickable.
        assertFalse( activity.findViewById( R.id.tabs_bar2_view2 ).isClickable() );
    }

    @Test
    public void pauseStopsTimerAndIgnoresTouches ()
    {
        start( null );
        idle( 2100 );
        // tabs_bar2_view1 toggles pause; this first click pauses after 2.1 seconds of play.
        activity.findViewById( R.id.tabs_bar2_view1 ).performClick();
        idle( 5000 );
        // The screen turning off and on while paused keeps the game paused.
        controller.pause().resume();
        idle( 5000 );
        tap( tileAt( 1 ) );
        assertEquals( "0", text( R.id.moves_textview ) );
        activity.findViewById( R.id.tabs_bar2_view1 ).performClick();
        // Paused time is not counted: the timer still shows the 2 seconds played before the pause.
        assertEquals( "00:02", text( R.id.timer_view ) );
        idle( 1000 );
        assertEquals( "00:03", text( R.id.timer_view ) );
    }

    @Test
    public void restartGoesBackToRoundStart ()
    {
        start( null );
        int[] start = numbers( board().getTiles() );
        tap( tileAt( 1 ) );
        idle( 3100 );
        // tabs_bar_view3 restarts from the round's first board, which TileView keeps as history
        // entry 0, and resets moves and timer.
        activity.findViewById( R.id.tabs_bar_view3 ).performClick();
        assertArrayEquals( start, numbers( board().getTiles() ) );
        assertEquals( "0", text( R.id.moves_textview ) );
        assertEquals( "00:00", text( R.id.timer_view ) );
    }

    @Test
    public void optionCheckboxTogglesAndIsStored ()
    {
        start( null );
        // tabs_bar_view5 flips the option stored by SettingsPrefs, the flag TileView reads to draw
        // tile numbers.
        activity.findViewById( R.id.tabs_bar_view5 ).performClick();
        assertTrue( SettingsPrefs.isOptionChecked( context ) );
        assertEquals( R.drawable.checkbox_checked, shadowOf(
                activity.findViewById( R.id.tabs_bar5_checkbox ).getBackground() ).getCreatedFromResId() );
        activity.findViewById( R.id.tabs_bar_view5 ).performClick();
        assertFalse( SettingsPrefs.isOptionChecked( context ) );
    }

    @Test
    public void recreationKeepsBoardAndTime ()
    {
        start( null );
        tap( tileAt( 1 ) );
        idle( 2100 );
        int[] tiles = numbers( board().getTiles() );
        // Recreation saves and restores instance state, so the board and the elapsed time survive
        // it.
        controller.recreate();
        activity = controller.get();
        assertArrayEquals( tiles, numbers( board().getTiles() ) );
        assertEquals( "00:02", text( R.id.timer_view ) );
    }

    @Test
    public void backAsksBeforeLeavingRoundWithMoves ()
    {
        start( null );
        activity.onBackPressed();
        assertTrue( activity.isFinishing() );
        start( null );
        tap( tileAt( 1 ) );
        activity.onBackPressed();
        assertFalse( activity.isFinishing() );
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals( "Confirmation", ( (TextView)dialog.findViewById( R.id.title_textview ) ).getText() );
        dialog.findViewById( R.id.ok_button ).performClick();
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void solvingShowsPhotoScoreAndWinDialog ()
    {
        startOneMoveFromSolved( 5000 );
        ImageView complete = activity.findViewById( R.id.complete_view );
        assertEquals( View.VISIBLE, complete.getVisibility() );
        assertNotNull( complete.getDrawable() );
        // The first finished round shows the High Score toast.
        assertEquals( "High Score", ShadowToast.getTextOfLatestToast() );
        // The win dialog appears between 8.9 and 9.1 seconds after the solve, so it is absent at
        // 8.9 seconds and present 0.2 seconds later.
        idle( 1000 + 7900 );
        assertNull( ShadowDialog.getLatestDialog() );
        idle( 200 );
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue( ( (TextView)dialog.findViewById( R.id.message_textview ) ).getText().toString()
                            .endsWith( " 1 moves and 00:05 time" ) );
        dialog.findViewById( R.id.ok_button ).performClick();
        // OK on the win dialog advances the stored level from 0 to 1.
        assertEquals( 1, SettingsPrefs.getCurrentLevel( context ) );
        controller.pause().resume();
        // On level 1 the previous-photo button is shown; at level 0 it is hidden, as the first
        // test checks.
        assertEquals( View.VISIBLE, activity.findViewById( R.id.tabs_bar_view1 ).getVisibility() );

        startOneMoveFromSolved( 2000 );
        assertEquals( 2, ShadowToast.shownToastCount() );
        startOneMoveFromSolved( 2000 );
        // A second 2000 ms solve does not beat the equal stored time, so no new toast appears.
        assertEquals( 2, ShadowToast.shownToastCount() );

        // Level 2 is the last of the three bundled photos, so OK on its win dialog finishes the
        // activity.
        SettingsPrefs.setCurrentLevel( context, 2 );
        startOneMoveFromSolved( 1000 );
        idle( 9100 );
        ShadowDialog.getLatestDialog().findViewById( R.id.ok_button ).performClick();
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void previousAndNextChangePhotoAndHideAtEnds ()
    {
        start( null );
        // tabs_bar_view2 is next; two clicks go from level 0 to 2, the last level, where the
        // button is hidden.
        activity.findViewById( R.id.tabs_bar_view2 ).performClick();
        activity.findViewById( R.id.tabs_bar_view2 ).performClick();
        assertEquals( 2, SettingsPrefs.getCurrentLevel( context ) );
        assertEquals( View.INVISIBLE, activity.findViewById( R.id.tabs_bar_view2 ).getVisibility() );
        activity.findViewById( R.id.tabs_bar_view1 ).performClick();
        assertEquals( 1, SettingsPrefs.getCurrentLevel( context ) );
        assertEquals( View.VISIBLE, activity.findViewById( R.id.tabs_bar_view2 ).getVisibility() );
    }

    @Test
    public void difficultyChangeInSettingsStartsBiggerBoard ()
    {
        start( null );
        activity.findViewById( R.id.tabs_bar_view4 ).performClick();
        ShadowActivity.IntentForResult settings = shadowOf( activity ).getNextStartedActivityForResult();
        // 301 is the request code the activity uses to open settings.
        assertEquals( 301, settings.requestCode );
        Activity settingsActivity = Robolectric.buildActivity( SettingsActivity.class, settings.intent ).setup().get();
        settingsActivity.findViewById( R.id.hard_radio ).performClick();
        // Runs the looper so the change reaches the still-open game screen, whose board becomes 5
        // x 5, or 25 tiles.
        idle( 0 );
        assertEquals( 25, board().getTiles().length );
        settingsActivity.findViewById( R.id.vibration_checkbox ).performClick();
        settingsActivity.findViewById( R.id.blank_first_checkbox ).performClick();
        // Both checkboxes start from their defaults, vibration on and blank-first 0, so one click
        // each gives off and 1.
        assertFalse( SettingsPrefs.isVibrationEnabled( context ) );
        assertEquals( 1, SettingsPrefs.getBlankFirst( context ) );
    }

    @Test
    public void signInButtonStartsSignInAndShowsResult ()
    {
        start( null );
        activity.findViewById( R.id.signin_button ).performClick();
        Intent signIn = shadowOf( activity ).getNextStartedActivityForResult().intent;
        shadowOf( activity ).receiveResult( signIn, Activity.RESULT_CANCELED, null );
        assertTrue( ShadowAlertDialog.getLatestAlertDialog().isShowing() );
        shadowOf( activity ).receiveResult( signIn, Activity.RESULT_OK, new Intent().putExtra( "account", "Player" ) );
        ImageView icon = activity.findViewById( R.id.signin_button );
        // A successful result with an account swaps the button icon to the grey controller
        // drawable.
        assertEquals( R.drawable.games_controller_grey, shadowOf( icon.getDrawable() ).getCreatedFromResId() );
    }

    private long interstitialsShown ()
    {
        // Interstitials are counted from the AerServ log tag, so the count adds up across both
        // activity starts in this test.
        return ShadowLog.getLogsForTag( "AerServ" ).stream().filter( l -> l.msg.equals( "show interstitial" ) ).count();
    }

    @Test
    public void adsShowUnlessAdFree ()
    {
        start( null );
        assertEquals( View.VISIBLE, activity.findViewById( R.id.bottom_ads_view ).getVisibility() );
        activity.findViewById( R.id.tabs_bar_view2 ).performClick();
        assertEquals( 1, interstitialsShown() );

        // commit writes synchronously, so the flag is stored before the second activity reads it.
        context.getSharedPreferences( "puzzle_settings", Context.MODE_PRIVATE ).edit().putBoolean( "ad_free", true ).commit();
        start( null );
        assertEquals( View.GONE, activity.findViewById( R.id.bottom_ads_view ).getVisibility() );
        activity.findViewById( R.id.tabs_bar_view2 ).performClick();
        // Still 1: with ad_free set, the banner is gone and moving to the next photo shows no
        // further interstitial.
        assertEquals( 1, interstitialsShown() );
    }
}
