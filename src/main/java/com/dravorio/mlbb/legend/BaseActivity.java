package com.dravorio.mlbb.legend;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;

/**
 * Base of the game's screens: holds the analytics tracker that they send events to.
 */
public class BaseActivity extends Activity
{
    protected Tracker tracker;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        tracker = new Tracker();
    }
}
