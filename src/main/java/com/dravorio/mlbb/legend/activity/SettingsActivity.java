/*
 * Settings screen that shows each stored preference in its widget and writes a change back through
 * SettingsPrefs the moment it happens. The difficulty radio group maps its three buttons to board
 * sizes 3, 4 and 5. When the screen was opened with the game_running extra, it also broadcasts an
 * update action after each difficulty change so a running game can react. The three checkboxes
 * share one helper that shows the stored state first and only then attaches the listener that
 * stores changes.
 */
package com.dravorio.mlbb.legend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.dravorio.mlbb.legend.BaseActivity;
import com.dravorio.mlbb.legend.R;

import unnamed.SettingsPrefs;

/**
 * Difficulty, sound effects, vibration and blank-first, each stored as soon as it changes.
 */
public class SettingsActivity extends BaseActivity
{
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings );

        // Defaults to false, so a launch without the extra never sends the broadcast.
        final boolean gameRunning = getIntent().getBooleanExtra( "game_running", false );
        final int[] radioIds = { R.id.easy_radio, R.id.medium_radio, R.id.hard_radio };
        RadioGroup difficultyGroup = findViewById( R.id.difficulty_group );
        // The stored size picks the radio button by index size minus 3, so the size must lie in
        // 3..5; with the default 3 the easy button is checked.
        difficultyGroup.check( radioIds[ SettingsPrefs.getDifficultyLevel( this ) - 3 ] );
        difficultyGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged ( RadioGroup group, int checkedId )
            {
                // Easy, medium and hard are boards of 3, 4 and 5.
                for ( int i = 0; i < radioIds.length; i++ )
                {
                    if ( radioIds[ i ] == checkedId )
                        SettingsPrefs.setDifficultyLevel( SettingsActivity.this, i + 3 );
                }
                // Sent only after the new size is stored, so a receiver that reads the preference
                // sees the new value.
                if ( gameRunning )
                    sendBroadcast( new Intent( "com.intent.action.UPDATE_DIFFICULTY_LEVEL" ) );
            }
        } );

        bindCheckBox( R.id.sound_effects_checkbox, SettingsPrefs.isSoundEffectsEnabled( this ) );
        bindCheckBox( R.id.vibration_checkbox, SettingsPrefs.isVibrationEnabled( this ) );
        bindCheckBox( R.id.blank_first_checkbox, SettingsPrefs.getBlankFirst( this ) == 1 );
    }

    /**
     * Shows the stored value and stores each change.
     */
    private void bindCheckBox ( int id, boolean checked )
    {
        CheckBox checkBox = findViewById( id );
        // Set before the listener is attached, so showing the stored value does not write it back.
        checkBox.setChecked( checked );
        checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged ( CompoundButton button, boolean checked )
            {
                switch ( button.getId() )
                {
                    case R.id.sound_effects_checkbox:
                        SettingsPrefs.setSoundEffectsEnabled( SettingsActivity.this, checked );
                        break;
                    case R.id.vibration_checkbox:
                        SettingsPrefs.setVibrationEnabled( SettingsActivity.this, checked );
                        break;
                    case R.id.blank_first_checkbox:
                        // Blank-first is kept as an int, so the checkbox state is turned into 1 or
                        // 0 here and compared to 1 when read.
                        SettingsPrefs.setBlankFirst( SettingsActivity.this, checked ? 1 : 0 );
                        break;
                }
            }
        } );
    }
}
