/*
 * Runs one screen of a sliding-tile photo puzzle. It binds a board view, a chronometer, a move
 * counter and toolbar buttons, starts a round on the photo chosen by currentLevel, and turns D-pad
 * presses and touch drags into tile moves. Each move raises moves, records the board for undo and
 * plays feedback. Once the board reports solved, showCompletion fades in the finished image and
 * submits the score, and after the animation plus an eight-second delay the handler opens a win
 * dialog that advances or restarts. elapsedTime lets the chronometer be stopped and rebased across
 * pause, resume and recreation, and Play Games sign-in and ads run alongside the rounds.
 */
package com.dravorio.mlbb.legend.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dravorio.mlbb.legend.BaseActivity;
import com.dravorio.mlbb.legend.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawableHelper;
import unnamed.ScoreManager;
import unnamed.PhotoRepository;
import unnamed.ScoreRecord;
import unnamed.AudioFeedback;
import unnamed.SettingsPrefs;

/**
 * Hosts the puzzle and receives D-pad keys from the board through onKey, which bindViews attaches
 * to tileView.
 */
public class SlidePuzzleActivity extends BaseActivity implements View.OnKeyListener
{

    private TileView                tileView;
    private Chronometer             timer;
    /**
     * Milliseconds played in the current round while the chronometer is stopped. startTimer
     * rebases the chronometer on it, pauseTimer and submitScore refresh it, and
     * onSaveInstanceState saves it under "time".
     */
    private long                    elapsedTime;
    private SoundPool               soundPool;
    private int                     clickSoundId;
    private int                     applauseSoundId;
    /**
     * Move count of the current round. It is also the index passed to tileView.recordMove and
     * getTilesAtMove, so undo steps it back by one.
     */
    private int                     moves;
    /**
     * Index into photoIds of the photo being played, written to SettingsPrefs whenever it changes
     * and reread on every resume.
     */
    private int                     currentLevel;
    /**
     * State of the toggle behind tabs_bar_view5, drawn by checkboxView and stored in
     * SettingsPrefs.
     */
    private boolean                 optionChecked;
    private Context                 context;
    /**
     * True from showCompletion until a toolbar button or the return from settings moves on. While
     * it is set, the navigation buttons advance to the next photo instead of doing their usual
     * action.
     */
    private boolean                 roundSolved;
    private TextView                titleView;
    private TextView                movesView;
    private ImageView               completeView;
    private ImageView               checkboxView;
    private ImageView               undoView;
    private ImageView               playPauseView;
    private ImageView               emptyView;
    /**
     * Whether the option was on at any time during the round; submitScore writes it into the score
     * record.
     */
    private boolean                 optionUsed;
    private RelativeLayout          previousBarLayout;
    private RelativeLayout          nextBarLayout;
    private RelativeLayout          undoBarLayout;
    /**
     * Photo IDs from PhotoRepository; null means nothing was bound and most handlers return early.
     */
    private ArrayList<Integer>      photoIds;
    private Toast                   toast;
    private ActionBrodcastListener  actionReceiver;
    /**
     * Changed only by the play/pause button; onPause and onResume read it but never set it.
     */
    private boolean                 paused;
    /**
     * The one custom dialog on screen. Each show method dismisses the previous dialog first, and
     * onDestroy dismisses whatever remains.
     */
    private Dialog                  dialog;


    /**
     * Rounds begun through startNewRound in this activity instance; restartRound does not count.
     */
    private int roundCount = 0;

    /**
     * Built with the default games sign-in options; used for silent sign-in on resume and for the
     * interactive sign-in intent.
     */
    private GoogleSignInClient signInClient;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;
    AerServInterstitial aerServInterstitial;
    private AerServConfig aerServConfig;
    private AerServBanner aerServBanner;
    private AerServEventListener aerServEventListener;


    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Requesting a window feature has to happen before setContentView; afterwards the platform
        // throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.slide_puzzle );

        context = this;

        signInClient =
                GoogleSignIn.getClient( this, new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN ).build() );

        // Locks the activity to whichever orientation it started in, so turning the device does
        // not rotate the board.
        if ( Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation )
        {
            this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }
        else
        {
            this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }

        // Without a photo list the activity stops here with no views bound and no receiver
        // registered. onResume, onPause, onTouchEvent, onSaveInstanceState and viewClickHandler
        // check photoIds for this reason.
        photoIds = PhotoRepository.getInstance().getPhotoIds();
        if ( photoIds == null )
            return;

        // bindViews has to run first: setupBannerAds uses the banner view it finds, and both round
        // paths below need tileView, timer and the currentLevel it reads.
        bindViews();
        setupBannerAds();

        // A fresh launch starts a new round; a recreated activity rebuilds the board from the
        // saved tiles instead.
        if ( savedInstanceState == null )
        {
            startNewRound();
        }
        else
        {
            // Restore game screen
            Parcelable[] parcels = savedInstanceState.getParcelableArray( "tiles" );
            // getParcelableArray returns a Parcelable[], which cannot be cast to Tile[] as a
            // whole, so each element is cast into a new array; with nothing saved the array stays
            // null.
            Tile[] tiles = null;
            if ( parcels != null )
            {
                tiles = new Tile[ parcels.length ];
                for ( int i = 0; i < tiles.length; i++ )
                    tiles[ i ] = (Tile)parcels[ i ];
            }
            // currentLevel here is the value bindViews read from SettingsPrefs.
            tileView.setPhotoUrl( photoIds.get( currentLevel ) );
            tileView.initBoard( tiles,
                                 savedInstanceState.getInt( "blank_first" ),
                                 timer );
            // Only the elapsed time is restored here; onResume's startTimer then rebases the
            // chronometer on it, so a round saved at 42000 ms carries on from 00:42.
            elapsedTime = savedInstanceState.getLong( "time", 0l );
        }

    }

    @Override
    public void onResume ()
    {
        super.onResume();


        // Tries a Play Games sign-in without UI every time the screen comes back.
        onResumeGameServices();

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // Same guard as onCreate: without a photo list the views were never bound.
        if ( photoIds != null )
        {
            // Option, level and difficulty are reread on each resume because the settings screen
            // can change them while this activity is in the background.
            optionChecked = SettingsPrefs.isOptionChecked( context );

            currentLevel = SettingsPrefs.getCurrentLevel( context );
            updateCheckbox();
            updateScoreTitle();
            // A game paused with the play/pause button stays paused until that button is pressed.
            if ( !paused )
                startTimer();
            updateNavigationButtons();
        }
        // The banner is bound only when a photo list exists, so it can be null here; it is paused
        // again in onPause.
        if ( aerServBanner  != null )
        {
            aerServBanner.play();
        }
    }


    /**
     * Builds a new AdMob interstitial and a new AerServ interstitial on every call, but only when
     * ads are allowed and the user is not ad-free. showInterstitial shows only the AerServ one.
     */
    private  void loadAds()
    {
        if( AudioFeedback.canShowAds( context ) &&  ! SettingsPrefs.isAdFree( context ))
        {
            admobInterstitial = new InterstitialAd( this );
            admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID") // Your Device ID
                    .build();

            admobInterstitial.loadAd( request );
            admobInterstitial.setAdListener
                    (new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                    });

            aerServConfig = new AerServConfig( context,
                                               "YOUR_AERSERV_PLACEMENT_ID" );
            aerServInterstitial = new AerServInterstitial( aerServConfig );
        }
    }

    /**
     * Hides the banner for ad-free users. Otherwise it shows the banner, initializes Unity Ads
     * with an empty listener, and creates a preloading AerServ interstitial whose PRELOAD_READY
     * event sets interstitialReady. Needs the banner found by bindViews.
     */
    private void setupBannerAds()
    {
        if ( SettingsPrefs.isAdFree( context ) )
        {
            aerServBanner .setVisibility(View.GONE);
        }else {
            aerServBanner.setVisibility( View.VISIBLE );
            AudioFeedback.setupBanner( this, aerServBanner );

            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID",unityAdsListener);

            aerServEventListener = new AerServEventListener() {

                @Override
                public void onAerServEvent(final AerServEvent event,final List list) {

                    // Every other event is ignored; PRELOAD_READY is the only one showInterstitial
                    // depends on.
                    switch ( event ) {
                        case PRELOAD_READY:
                            interstitialReady = true;
                            break;
                    }
                }

            };

            aerServConfig =  new AerServConfig( context,
                                                                "YOUR_AERSERV_PLACEMENT_ID" )
                    .setEventListener( aerServEventListener )
                    .setPreload( true )
                    .setPrecache( true );
            aerServInterstitial = new AerServInterstitial( aerServConfig );
        }

    }

    /**
     * Looks up every view this screen uses, registers the difficulty-change receiver, loads both
     * sound effects and reads the stored level. onCreate calls it once, and only when a photo list
     * exists.
     */
    private void bindViews ()
    {
        emptyView = findViewById( R.id.empty_view );
        movesView = findViewById( R.id.moves_textview );
        undoView = findViewById( R.id.undo_imageview );
        playPauseView = findViewById( R.id.play_pause_imageview );
        undoBarLayout = findViewById( R.id.tabs_bar2_view2 );

        aerServBanner  = findViewById(R.id.bottom_ads_view);

        actionReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "com.intent.action.UPDATE_DIFFICULTY_LEVEL" );
        // Unregistered in onDestroy, whose null check covers the case where this method never ran.
        registerReceiver( actionReceiver, intentFilter );

        previousBarLayout = findViewById( R.id.tabs_bar_view1 );
        nextBarLayout = findViewById( R.id.tabs_bar_view2 );
        checkboxView = findViewById( R.id.tabs_bar5_checkbox );
        titleView = findViewById( R.id.title_textview );
        tileView = findViewById( R.id.tile_view );
        // Focus and the key listener send D-pad presses on the board to onKey.
        tileView.requestFocus();
        tileView.setOnKeyListener( this );

        completeView = findViewById( R.id.complete_view );

        timer = findViewById( R.id.timer_view );

        // Load sound effects
        soundPool = new SoundPool( 4, AudioManager.STREAM_MUSIC, 100 );
        // The IDs returned by load are the handles playSound passes to the pool later.
        clickSoundId = soundPool.load( this, R.raw.click, 1 );
        applauseSoundId = soundPool.load( this, R.raw.applause, 1 );

        currentLevel = SettingsPrefs.getCurrentLevel( context );
        // emptyView consumes every touch. showCompletion shows it and brings it to the front, so
        // nothing under it can be tapped during the fade-in; the handler hides it again before the
        // win dialog opens.
        emptyView.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch ( View v, MotionEvent event )
            {
                return true;
            }
        } );

    }

    private void updateMovesText ()
    {
        movesView.setText( String.valueOf( moves ) );
    }

    /**
     * Moves to the next photo and starts a round, wrapping after the last one: with 5 photos,
     * level 4 becomes 0 and level 2 becomes 3. It also hides the completion image, which may still
     * be showing.
     */
    private void advanceLevel ()
    {
        tileView.setVisibility( View.VISIBLE );
        completeView.setVisibility( View.GONE );

        if ( currentLevel == photoIds.size() - 1 )
            currentLevel = 0;
        else
            currentLevel++;
        // Stored so that onResume, which reloads currentLevel from SettingsPrefs, keeps the new
        // value.
        SettingsPrefs.setCurrentLevel( context, currentLevel );

        startNewRound();
    }
    /**
     * Resumes the timer from the elapsed time saved when it was last paused.
     */
    private void startTimer ()
    {
        tileView.resumeBoard();

        // Rebasing makes the chronometer show elapsedTime at once: paused at 42000 ms and resumed
        // at realtime R, the base becomes R - 42000 and the display reads 00:42.
        timer.setBase( SystemClock.elapsedRealtime() - elapsedTime );
        // Continue counting unless the game is over
        if ( !tileView.isGameOver() )
            timer.start();
    }

    private void updateCheckbox ()
    {
        if ( optionChecked )
            checkboxView.setBackgroundResource( R.drawable.checkbox_checked );
        else
            checkboxView.setBackgroundResource( R.drawable.checkbox_unchecked );
    }

    private void updateScoreTitle()
    {
        // Difficulty 3, 4 and 5 select the easy, medium and hard title; any other value leaves the
        // title as it was.
        int difficultyLevel = SettingsPrefs.getDifficultyLevel( context );
        if ( 3 == difficultyLevel )
        {
            titleView.setText( R.string.easy_level_score );
        }
        else if ( 4 == difficultyLevel )
        {
            titleView.setText( R.string.medium_level_score );
        }
        else if ( 5 == difficultyLevel )
        {
            titleView.setText( R.string.hard_level_score );
        }
    }

    /**
     * previousBarLayout steps back and nextBarLayout steps forward. Hiding them at the first and last
     * photo keeps the currentLevel-- and currentLevel++ in viewClickHandler within 0..size-1. With
     * one photo, or none, both are hidden.
     */
    public void updateNavigationButtons ()
    {
        if ( photoIds == null || photoIds.size() <= 0 )
        {
            previousBarLayout.setVisibility(View.INVISIBLE);
            nextBarLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (photoIds.size() == 1)
            {
                previousBarLayout.setVisibility(View.INVISIBLE);
                nextBarLayout.setVisibility(View.INVISIBLE);
            }
            else if (currentLevel == 0)
            {
                previousBarLayout.setVisibility(View.INVISIBLE);
                nextBarLayout.setVisibility(View.VISIBLE);
            }
            else if (currentLevel == photoIds.size() - 1)
            {
                previousBarLayout.setVisibility(View.VISIBLE);
                nextBarLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                previousBarLayout.setVisibility(View.VISIBLE);
                nextBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The undo bar can be clicked only after at least one move, so the decrement in
     * viewClickHandler never takes moves below zero.
     */
    private void updateUndoButton ()
    {
        if ( moves > 0 )
        {
            undoView.setBackgroundResource( R.drawable.ic_action_undo );
            undoBarLayout.setClickable(true);
        }
        else
        {
            undoView.setBackgroundResource( R.drawable.ic_action_undo_disabled );
            undoBarLayout.setClickable(false);
        }
    }


    /**
     * The icon shows what the next press will do: play while paused, pause while running.
     */
    private void updatePlayPauseButton ()
    {
        if ( paused )
        {
            playPauseView.setBackgroundResource( R.drawable.ic_action_playback_play );
        }
        else
        {
            playPauseView.setBackgroundResource( R.drawable.ic_action_playback_pause );
        }
    }

    /**
     * Click handler for the toolbar and sign-in views, chosen by view ID.
     */
    public void viewClickHandler ( View view )
    {
        // Without a photo list only sign-in and settings work, as they need no bound views.
        if ( photoIds == null && view.getId() != R.id.signin_button && view.getId() != R.id.tabs_bar_view4 )
            return;
        switch ( view.getId() )
        {
            case R.id.signin_button:
                // 9001 is the request code onActivityResult matches to read the sign-in result.
                startActivityForResult( signInClient.getSignInIntent(), 9001 );
                break;

            case R.id.tabs_bar_view4:
                Intent settingsActivityIntent = new Intent( context, SettingsActivity.class );
                settingsActivityIntent.putExtra("game_running", true);
                // 301 marks the settings screen, so onActivityResult can move past a solved round
                // when the user comes back.
                startActivityForResult(settingsActivityIntent, 301 );
                break;

            case R.id.tabs_bar_view1:
                // While the finished image is shown, previous, next and restart all go on to the
                // following photo through advanceLevel.
                if ( roundSolved )
                {
                    roundSolved = false;
                    advanceLevel();
                    updateNavigationButtons();
                    break;
                }
                // updateNavigationButtons makes this button invisible at level 0, and invisible
                // views get no clicks, so the level stays at 0 or above.
                currentLevel--;
                SettingsPrefs.setCurrentLevel( context, currentLevel );
                updateNavigationButtons();
                startNewRound();
                break;

            case R.id.tabs_bar_view2:
                if ( roundSolved )
                {
                    roundSolved = false;
                    advanceLevel();
                    updateNavigationButtons();
                    break;
                }
                // The next button is invisible on the last photo, which keeps this increment
                // within the list.
                currentLevel++;
                SettingsPrefs.setCurrentLevel( context, currentLevel );
                updateNavigationButtons();
                startNewRound();
                break;

            case R.id.tabs_bar_view3:
                if ( roundSolved )
                {
                    roundSolved = false;
                    advanceLevel();
                    break;
                }
                // Replays the same photo from its default layout.
                restartRound();
                break;

            case R.id.tabs_bar_view5:
                if ( roundSolved )
                {
                    roundSolved = false;
                    // Toggling the option on a solved round also removes the completion view and
                    // starts a new round on the same photo.
                    tileView.setVisibility( View.VISIBLE );
                    completeView.setVisibility( View.GONE );
                    optionChecked = !optionChecked;
                    SettingsPrefs.setOptionChecked( context, optionChecked );
                    updateCheckbox();
                    tileView.updateTiles();
                    startNewRound();
                    break;
                }
                optionChecked = !optionChecked;
                SettingsPrefs.setOptionChecked( context, optionChecked );
                updateCheckbox();
                tileView.updateTiles();
                // optionUsed can only turn on during a round, never off, so a score records the
                // option as used if it was on at any point. startNewRound resets it from the
                // stored preference.
                if ( !optionUsed )
                    optionUsed = SettingsPrefs.isOptionChecked( context );
                break;

            case R.id.tabs_bar2_view1:
                // Pausing stores elapsedTime and stops the chronometer; resuming rebases it on
                // that stored value.
                paused = !paused;
                updatePlayPauseButton();
                if ( paused )
                    pauseTimer();
                else
                    startTimer();
                break;

            case R.id.tabs_bar2_view2:
                // Undo: vibrates if enabled, lowers moves and reloads the board stored for that
                // count. With moves at 3, the count becomes 2 and the board saved by recordMove(2)
                // is loaded.
                if ( SettingsPrefs.isVibrationEnabled( context ) )
                    AudioFeedback.vibrate( context, 75L );
                moves--;
                tileView.loadBoard( tileView.getTilesAtMove( moves ), SettingsPrefs.getBlankFirst( context ),timer );
                updateMovesText();
                updateUndoButton();
                break;
        }
    }


    /**
     * Resets all per-round state and builds a new board for the current photo. It also reports the
     * round to analytics, prepares new interstitials, and shows one from the second round on;
     * roundCount rises after that check, so the first call shows no ad.
     */
    private void startNewRound ()
    {

        tracker.send(new HitBuilders.EventBuilder( "start new round", "" + roundCount )
                .build());

        loadAds();

        if ( roundCount > 0 )
            showInterstitial();

        roundCount++;

        emptyView.setVisibility( View.GONE );
        // optionUsed starts from the stored preference, so a round begun with the option on counts
        // as using it.
        optionUsed = SettingsPrefs.isOptionChecked( context );
        moves = 0;
        updateMovesText();
        paused = false;
        updatePlayPauseButton();
        updateUndoButton();
        int blankFirst = SettingsPrefs.getBlankFirst( context );

        // Zero elapsed time puts the base at now, so the chronometer starts at 00:00.
        elapsedTime = 0;
        timer.setBase( SystemClock.elapsedRealtime() - elapsedTime );

        // If currentLevel equals the list size, the photo before it is used: level 5 with 5 photos
        // shows photo 4.
        if ( currentLevel > -1 && currentLevel < photoIds.size() ) {
            tileView.setPhotoUrl( photoIds.get( currentLevel ) );
        }else
        {
            tileView.setPhotoUrl( photoIds.get( currentLevel - 1 ) );
        }
        // Null tiles here, whereas the restore path in onCreate passes the saved array.
        tileView.initBoard( null, blankFirst,timer  );

        timer.start();
    }

    /**
     * Restarts the same photo without counting a new round. The ad check runs every time,
     * optionUsed keeps its value, and the board comes from getDefaultTiles through loadBoard
     * instead of initBoard.
     */
    private void restartRound ()
    {
        showInterstitial();

        moves = 0;
        updateMovesText();
        paused = false;
        updatePlayPauseButton();
        updateUndoButton();
        int blankFirst = SettingsPrefs.getBlankFirst( context );

        elapsedTime = 0;
        timer.setBase( SystemClock.elapsedRealtime() - elapsedTime );

        tileView.setPhotoUrl( photoIds.get( currentLevel ) );
        tileView.loadBoard( tileView.getDefaultTiles(), blankFirst, timer );

        timer.start();
    }

    public InterstitialAd admobInterstitial;

    /**
     * Listener handed to UnityAds.initialize in setupBannerAds.
     */
    private  final UnityAdsListener unityAdsListener = new UnityAdsListener();

    /**
     * Set by the AerServ PRELOAD_READY event; showInterstitial shows that ad only once this is
     * true.
     */
    private boolean interstitialReady = false;


    /**
     * Shows an interstitial when ads are allowed and the user is not ad-free. The AdMob and Unity
     * states are only logged; the AerServ interstitial is the one shown, and any exception from
     * show is logged rather than thrown.
     */
    void  showInterstitial()
    {
        Log.d( "ads", "in showInterstitialAds");
        if( AudioFeedback.canShowAds( context ) &&  ! SettingsPrefs.isAdFree( context ))
        {
            if  ( admobInterstitial!=null) {
                Log.d("ads", "admob is Loaded = " + this.admobInterstitial.isLoaded());

            }

            Log.d("ads", "UnityAds.isReady is Loaded = " + UnityAds.isReady());

            if (  interstitialReady  && null != aerServInterstitial )
            {
                try {
                    aerServInterstitial.show();
                } catch (Exception  e)
                {
                    Log.e("ADS", "can't Show ads", e );
                }
            }
        }
    }


    @Override
    public void onPause ()
    {
        super.onPause();

        // The time of a game that is already paused was captured when it was paused.
        if ( photoIds != null && !paused )
            pauseTimer();
        // The banner pauses with the activity and plays again in onResume.
        if ( aerServBanner != null )
        {
            aerServBanner.pause();
        }
    }

    /**
     * Once the game is over, elapsedTime keeps the value submitScore set, so time spent on the win
     * screen is not added to the final time.
     */
    private void pauseTimer ()
    {
        if ( !tileView.isGameOver() )
            elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();
        timer.stop();
    }

    /**
     * Moves a tile for a D-pad press, passing direction 0 to 3 for up, down, left and right. Only
     * key-down presses on an unfinished board are handled; everything else returns false so
     * default key handling still runs.
     */
    @Override
    public boolean onKey ( View v, int keyCode, KeyEvent event )
    {
        if ( tileView.isGameOver() || event.getAction() != KeyEvent.ACTION_DOWN )
            return false;

        boolean move = false;
        switch ( keyCode )
        {
        case KeyEvent.KEYCODE_DPAD_UP:
            move = tileView.moveTile( 0 );
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            move = tileView.moveTile( 1 );
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            move = tileView.moveTile( 2 );
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            move = tileView.moveTile( 3 );
            break;
        default:
            return false;
        }
        // The count and feedback change only when moveTile reports a move, but the solved check
        // runs on every handled press.
        if ( move )
        {
            // moves is raised before recordMove, so the board after move n is stored under n, the
            // same index undo asks getTilesAtMove for.
            moves++;
            tileView.recordMove( moves );
            updateMovesText();
            updateUndoButton();
            if ( SettingsPrefs.isSoundEffectsEnabled( context ) )
                playSound( clickSoundId );
            if ( SettingsPrefs.isVibrationEnabled( context ) )
                AudioFeedback.vibrate( context, 75L );
        }
        if ( tileView.isSolved() )
            showCompletion();
        return true;
    }

    /**
     * Freezes the final time, builds a score record for the current difficulty, saves and
     * publishes it, and plays applause with a toast when it beats the stored best.
     */
    private void submitScore ()
    {
        // Update completion time with time played before completion
        elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();
        timer.stop();
        // Rebasing and redrawing after stop keep the display on the final time, which the record's
        // time text below is read from.
        timer.setBase( SystemClock.elapsedRealtime() - elapsedTime );
        timer.invalidate();

        String levelName;
        // Difficulty 5 and 4 give the hard and medium names; 3 and any other value are stored as
        // easy.
        switch ( SettingsPrefs.getDifficultyLevel( context ) )
        {
        case 5:
            levelName = "hard_level";
            break;
        case 4:
            levelName = "medium_levelD";
            break;
        case 3:
        default:
            levelName = "easy_level";
            break;

        }

        ScoreRecord newScoreRecord = new ScoreRecord();
        newScoreRecord.setLevelName( levelName );
        newScoreRecord.setTimeText( timer.getText().toString() );
        newScoreRecord.setElapsedTime( String.valueOf( elapsedTime ) );
        newScoreRecord.setMoves( String.valueOf( moves ) );
        if ( optionUsed )
            newScoreRecord.setOptionUsed( "true" );
        else
            newScoreRecord.setOptionUsed( "false" );

        Log.i( "PuzzleC",
               String.format( "Score to show sec=%s  moves=%s",
                              newScoreRecord.getSeconds(), newScoreRecord.getMoves()) );
        // The best score is read before saveScore, so the comparison is with the previous best and
        // not with the score just saved.
        ScoreRecord storedHighscore = ScoreManager.getHighScore( context, levelName );
        ScoreManager.saveScore( context, newScoreRecord );
        // The Play Games clients passed here are null while signed out, and the sign-in state is
        // passed with them.
        ScoreManager.publishScore( context, leaderboardsClient, achievementsClient ,
                                   newScoreRecord, isSignedIn(), currentLevel );

        // Fewer seconds is better: 95 against a stored 120 is a new high score, while 120 against
        // 120 is not.
        boolean isNewHighScore = Long.parseLong( newScoreRecord.getSeconds() ) <
                                 Long.parseLong( storedHighscore.getSeconds() );
        if ( isNewHighScore )
        {
            if ( SettingsPrefs.isSoundEffectsEnabled( context ) )
                playSound( applauseSoundId );
            toast = Toast.makeText( this, "High Score", Toast.LENGTH_LONG );
            toast.setGravity( Gravity.CENTER, 0, 0 );
            toast.show();
        }

        if ( SettingsPrefs.isVibrationEnabled( context ) )
            AudioFeedback.vibrate( context, 75L );
    }

    /**
     * Receives touches that no view consumed and turns a down, move and up sequence into tileView
     * drag calls; a move counts only when onTouchUp returns true. While paused every touch is
     * consumed and ignored, and without a photo list or after the game is over it returns false.
     */
    @Override
    public boolean onTouchEvent ( MotionEvent event )
    {
        // Gets a MotionEvent object and its values.
        super.onTouchEvent( event );
        if ( paused )
            return true;
        if ( photoIds == null || tileView.isGameOver() )
            return false;

        switch ( event.getAction() )
        {
        case MotionEvent.ACTION_DOWN:
            tileView.onTouchDown( event.getX(), event.getY() );
            break;
        case MotionEvent.ACTION_MOVE:
            tileView.onTouchMove( event.getX(), event.getY() );
            break;
        case MotionEvent.ACTION_UP:
            if ( tileView.onTouchUp( event.getX(), event.getY() ) )
            {
                moves++;
                tileView.recordMove( moves );
                updateMovesText();
                updateUndoButton();
                if ( SettingsPrefs.isSoundEffectsEnabled( context ) )
                    playSound( clickSoundId );
                if ( SettingsPrefs.isVibrationEnabled( context ) )
                    AudioFeedback.vibrate( context, 75L );
            }
            // As in onKey, the solved check runs after each handled lift even when no tile moved.
            if ( tileView.isSolved() )
                showCompletion();
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * Marks the round solved, covers the screen with the finished image and the touch blocker, and
     * starts the fade-in, whose listener plays applause and later queues the win dialog. The score
     * is submitted at once, without waiting for the animation.
     */
    private void showCompletion ()
    {
        roundSolved = true;
        completeView.setImageBitmap( tileView.getCurrentImage() );
        completeView.setVisibility( View.VISIBLE );
        emptyView.setVisibility( View.VISIBLE );
        emptyView.bringToFront();
        Animation fadeInAnimation = AnimationUtils.loadAnimation( this, R.anim.fade_in );
        fadeInAnimation.setAnimationListener( animationListener );
        completeView.startAnimation( fadeInAnimation );

        submitScore();
    }

    /**
     * Handles message 1, queued 8000 ms after the fade-in ends. It drops any other pending copies,
     * removes the touch blocker, reports the finish to analytics and opens the win dialog.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage ( Message msg )
        {
            handler.removeMessages( 1 );
            emptyView.setVisibility( View.GONE );
            String timeTaken = " " +
                               moves +
                               " " +
                               getString( R.string.moves ).toLowerCase() +
                               " "  +
                               getString( R.string.and ) +
                               " "+
                               timer.getText().toString() +
                               " " +
                               getString( R.string.time ).toLowerCase();

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory( "Finished Round" )
                    .setAction( "Show dialog" )
                    .setLabel( "position " + currentLevel )
                    .build());

            // On the last photo isFinish is true: the retry button is hidden and the main button
            // closes the activity. On any other photo the buttons advance or restart.
            if ( currentLevel == photoIds.size() - 1 )
            {
                showWinDialog( getString( R.string.win ),
                               getString( R.string.congrates ) + timeTaken,
                               getString( R.string.next ),
                               getString( R.string.retry ),
                               true );

            }
            else
            {
                showWinDialog( getString( R.string.win ), getString( R.string.congrates ) + timeTaken,
                                  getString( R.string.next ),
                                  getString( R.string.retry ),
                                  false );
            }

        }
    };

    @Override
    public void onSaveInstanceState ( Bundle state )
    {
        super.onSaveInstanceState( state );
        if ( photoIds == null )
            return;
        // Saves the board, its blankFirst value and elapsedTime; onCreate reads them back under
        // the same keys.
        state.putParcelableArray( "tiles", tileView.getTiles() );
        state.putInt( "blank_first", tileView.blankFirst );
        state.putLong( "time", elapsedTime );
    }

    @Override
    public void onBackPressed ()
    {
        // A solved round first stops the sound started when the completion animation began.
        if ( roundSolved )
        {
            AudioFeedback.stopSound();
        }
        // With at least one move made, back asks for confirmation; with none it leaves at once.
        if ( moves > 0 )
        {
            showConfirmDialog( getString( R.string.confirmation ),
                               getString( R.string.difficulty_level_confirmation ),
                               getString( R.string.yes ),
                               getString( R.string.no ),
                               false );
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Shows a confirmation dialog built from confirmation_dialog_view. Its main button always
     * finishes the activity; isFinish only hides the second button, which otherwise just closes
     * the dialog. Touching outside does not close it, but back still does.
     */
    private void showConfirmDialog ( String title, String message, String ok, String cancel, final boolean isFinish )
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate( R.layout.confirmation_dialog_view, null );

        TextView titleTxtView = view.findViewById( R.id.title_textview );
        TextView messageTxtView = view.findViewById( R.id.message_textview );
        Button okButton = view.findViewById( R.id.ok_button );
        Button cancelButton = view.findViewById( R.id.cancel_button );

        if ( dialog != null )
        {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog( context, android.R.style.Theme_Translucent_NoTitleBar );
        dialog.setContentView( view );
        dialog.setCanceledOnTouchOutside( false );
        titleTxtView.setText( title );
        messageTxtView.setText( message );

        if ( isFinish )
        {
            okButton.setText( ok );
            cancelButton.setVisibility( View.GONE );
        }
        else
        {
            okButton.setText( ok );
            cancelButton.setText( cancel );
        }

        okButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                finish();
                dialog.dismiss();
            }
        } );

        cancelButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                dialog.dismiss();
            }
        } );

        dialog.show();
    }

    /**
     * Uses the same layout as showConfirmDialog but cannot be cancelled, so back does not close it
     * and the player has to choose a button. Both buttons stop the applause; the main one finishes
     * or advances depending on isFinish, and the second restarts the same photo.
     */
    private void showWinDialog ( String title, String message, String ok, String cancel, final boolean isFinish )
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate( R.layout.confirmation_dialog_view, null );

        TextView titleTxtView = view.findViewById( R.id.title_textview );
        TextView messageTxtView = view.findViewById( R.id.message_textview );
        Button okButton = view.findViewById( R.id.ok_button );
        Button cancelButton = view.findViewById( R.id.cancel_button );

        if ( dialog != null )
        {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog( context, android.R.style.Theme_Translucent_NoTitleBar );
        dialog.setContentView( view );
        dialog.setCancelable( false );
        dialog.setCanceledOnTouchOutside( false );
        titleTxtView.setText( title );
        messageTxtView.setText( message );

        if ( isFinish )
        {
            okButton.setText( ok );
            cancelButton.setVisibility( View.GONE );
        }
        else
        {
            okButton.setText( ok );
            cancelButton.setText( cancel );
        }

        okButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                AudioFeedback.stopSound();
                dialog.dismiss();
                if ( isFinish )
                    finish();
                else
                    advanceLevel();
            }
        } );

        cancelButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick ( View v )
            {
                AudioFeedback.stopSound();
                // The board is shown again and the completion image hidden before restartRound
                // deals the default layout.
                tileView.setVisibility( View.VISIBLE );
                completeView.setVisibility( View.GONE );
                restartRound();
                dialog.dismiss();
            }
        } );

        dialog.show();

    }

    /**
     * Runs the completion sequence: applause at the start when sound effects are on, and at the
     * end the board is hidden and the win dialog is queued through handler.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart ( Animation animation )
        {
            if ( SettingsPrefs.isSoundEffectsEnabled( context ) )
                AudioFeedback.playSound( context, R.raw.applause, AudioManager.STREAM_MUSIC, true );

        }

        @Override
        public void onAnimationRepeat ( Animation animation )
        {
        }

        @Override
        public void onAnimationEnd ( Animation animation )
        {
            tileView.setVisibility( View.GONE );
            // A delayed message instead of a direct call keeps the finished image on screen for
            // eight seconds before the dialog appears.
            handler.sendEmptyMessageDelayed( 1, 8000 );

        }
    };

    @Override
    public void onConfigurationChanged ( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );

    }

    /**
     * Plays a loaded SoundPool ID once at normal rate, using the music stream's current volume
     * index for both channels.
     */
    private void playSound ( int audioId )
    {
        AudioManager audioManager = (AudioManager)getSystemService( Context.AUDIO_SERVICE );
        float currentVolumeIndex = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        soundPool.play( audioId, currentVolumeIndex, currentVolumeIndex, 1, 0, 1f );
    }

    /**
     * Releases what this activity created: the receiver, the dialog, the pending handler message
     * and the sound pool. Removing message 1 before dropping the handler stops the delayed win
     * dialog from opening after destroy.
     */
    @Override
    protected void onDestroy ()
    {
        if ( null != actionReceiver )
        {
            unregisterReceiver( actionReceiver );
            actionReceiver = null;
        }

        if ( dialog != null )
        {
            dialog.dismiss();
            dialog = null;
        }
        titleView = null;
        movesView = null;
        completeView = null;
        checkboxView = null;
        undoView = null;
        playPauseView = null;
        emptyView = null;
        if ( handler != null )
        {
            handler.removeMessages( 1 );
            handler = null;
        }
        if ( soundPool != null )
        {
            soundPool.release();
            soundPool = null;
        }

        super.onDestroy();
    }

    /**
     * Signed in means GoogleSignIn still has a last signed-in account for this app.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Tries sign-in without UI. Success creates the Play Games clients through onSignedIn, and
     * failure clears them through onSignedOut. The listener is tied to this activity, so it is
     * dropped when the activity stops.
     */
    private void signInSilently() {
        Log.d( "PuzzleC", "signInSilently()");

        signInClient.silentSignIn().addOnCompleteListener( this,
                                                           new OnCompleteListener<GoogleSignInAccount>() {
                                                               @Override
                                                               public void onComplete(Task<GoogleSignInAccount> task) {
                                                                   if (task.isSuccessful()) {
                                                                       Log.d("PuzzleC", "signInSilently(): success");
                                                                       onSignedIn(task.getResult());
                                                                   } else {
                                                                       Log.d("PuzzleC", "signInSilently(): failure",
                                                                             task.getException());
                                                                       onSignedOut();
                                                                   }
                                                               }
                                                           });
    }

    protected void onResumeGameServices() {
        Log.d( "PuzzleC", "onResumeGameServices()");

        signInSilently();
    }

    /**
     * Shows an error dialog for a failed Play Games call. The status code comes from an
     * ApiException and is 0 for any other exception; if the dialog cannot be shown, that failure
     * is ignored.
     */
    private void showSignInError( Exception e, String source )
    {
        int statusCode = 0;
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            statusCode = apiException.getStatusCode();
        }

        String message = getString( R.string.status_exception_error, source, statusCode, e );
        try
        {
            new AlertDialog.Builder( this )
                    .setMessage( message )
                    .setNeutralButton( android.R.string.ok, null )
                    .show();
        } catch ( Exception  et )
        {
            // ignored
        }
    }


    /**
     * Handles the two request codes this activity uses: 9001 for interactive sign-in and 301 for
     * settings.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if ( requestCode == 9001 )
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in failed. The catch clears the clients
                // and shows the exception message, or a generic string when that message is null
                // or empty.
                GoogleSignInAccount account = task.getResult( ApiException.class );
                onSignedIn( account );
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }

                onSignedOut();

                new AlertDialog.Builder( this )
                        .setMessage( message )
                        .setNeutralButton( android.R.string.ok, null )
                        .show();
            }

            // Runs after both success and failure, so the icon shows the final sign-in state.
            updateSignInButton();
        }

        if ( 301 == requestCode )
        {
            // A round solved before settings was opened moves on to the next photo when the user
            // returns.
            if ( roundSolved )
            {
                roundSolved = false;
                advanceLevel();
            }
        }
    }


    /**
     * Grey controller icon when signed in, white when not.
     */
    private void updateSignInButton() {
        ImageView signInIcon = findViewById( R.id.signin_button );
        if (isSignedIn()) {
            signInIcon.setImageDrawable( loadGamesIcon( R.drawable.games_controller_grey ) );
        }else{
            signInIcon.setImageDrawable( loadGamesIcon( R.drawable.games_controller_white ) );
        }


    }

    private Drawable loadGamesIcon( int resourceId )
    {
        return DrawableHelper.getDrawable( this, resourceId );
    }

    /**
     * Creates the achievement, leaderboard and player clients for the account; submitScore passes
     * the first two on. It then fetches the current player, and only a failed fetch has a visible
     * effect, an error dialog.
     */
    private void onSignedIn(GoogleSignInAccount account) {
        Log.d("PuzzleC", "onConnected(): connected to Google APIs");

        achievementsClient = Games.getAchievementsClient(this, account);
        leaderboardsClient = Games.getLeaderboardsClient(this, account);
        playersClient = Games.getPlayersClient(this, account);


        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    task.getResult().getDisplayName();
                } else {
                    Exception e = task.getException();
                    showSignInError( e, getString(R.string.players_exception));
                }

            }
        });
    }

    /**
     * Clearing the clients means submitScore passes nulls while signed out.
     */
    private void onSignedOut() {
        Log.d("PuzzleC", "onDisconnected()");

        achievementsClient = null;
        leaderboardsClient = null;
        playersClient = null;
    }

    /**
     * Handles the difficulty-change broadcast registered in bindViews by resuming the board and
     * timer and then moving to the next photo with a new round.
     */
    public class ActionBrodcastListener extends BroadcastReceiver
    {
        @Override
        public void onReceive ( Context context, Intent intent )
        {
            if ( "com.intent.action.UPDATE_DIFFICULTY_LEVEL".equals( intent.getAction() ) )
            {
                startTimer();
                advanceLevel();
            }
        }
    }

    /**
     * Unity Ads callbacks, all empty; nothing in this class tracks Unity readiness through them.
     */
    class UnityAdsListener implements IUnityAdsListener
    {
        private UnityAdsListener()
        {
        }

        @Override
        public void onUnityAdsReady(String placementId)
        {
        }


        @Override
        public void onUnityAdsStart(String placementId) {
        }


        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        }


        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }
}
