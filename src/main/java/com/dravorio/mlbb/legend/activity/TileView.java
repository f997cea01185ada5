package com.dravorio.mlbb.legend.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Chronometer;

import java.util.ArrayList;
import java.util.Random;

import unnamed.SettingsPrefs;

/**
 * The n x n board: tiles cut from one photo around a blank cell. It consumes no touch itself;
 * the activity passes its touches (window coordinates) and D-pad moves in.
 */
public class TileView extends View
{
    // Row and column steps for the directions 0 up, 1 down, 2 left, 3 right.
    private static final int[] ROW_STEP = { -1, 1, 0, 0 };
    private static final int[] COLUMN_STEP = { 0, 0, -1, 1 };

    /**
     * 1 when the blank is the first cell of the solved picture, 0 when it is the last.
     */
    public int blankFirst;

    private Tile[]              tiles;
    private int                 n;
    private Bitmap              photo;
    private boolean             gameOver;
    /**
     * Board snapshots by move count; index 0 is the round's starting board.
     */
    private ArrayList<Tile[]>   history = new ArrayList<Tile[]>();

    // Drag: the tile under the finger (-1 for none), the down point in window coordinates and
    // how far the tile has followed the finger toward the blank.
    private int                 dragIndex = -1;
    private float               downX;
    private float               downY;
    private float               dragOffset;
    private final int           touchSlop;

    private final Paint         paint = new Paint( Paint.FILTER_BITMAP_FLAG );
    private final Paint         linePaint = new Paint();
    private final Paint         textPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private final Rect          src = new Rect();
    private final RectF         dst = new RectF();
    private final int[]         location = new int[ 2 ];

    public TileView ( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setFocusable( true );
        setFocusableInTouchMode( true );
        touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
        linePaint.setColor( Color.DKGRAY );
        textPaint.setColor( Color.WHITE );
        textPaint.setTextAlign( Paint.Align.CENTER );
        textPaint.setShadowLayer( 3, 1, 1, Color.BLACK );
    }

    public void setPhotoUrl ( int drawableId )
    {
        photo = BitmapFactory.decodeResource( getResources(), drawableId );
        invalidate();
    }

    /**
     * Starts a round with the given board, or with a new solvable, unsolved shuffle for null.
     */
    public void initBoard ( Tile[] tiles, int blankFirst, Chronometer timer )
    {
        if ( tiles == null )
        {
            int size = SettingsPrefs.getDifficultyLevel( getContext() );
            tiles = new Tile[ size * size ];
            for ( int i = 0; i < tiles.length; i++ )
                tiles[ i ] = new Tile( solvedNumber( i, tiles.length, blankFirst ) );
            loadBoard( tiles, blankFirst, timer );
            // Random legal moves from the solved board keep it solvable.
            Random random = new Random();
            while ( isSolved() )
                for ( int i = 0; i < tiles.length * 20; i++ )
                    moveTile( random.nextInt( 4 ) );
            gameOver = false;
        }
        else
        {
            loadBoard( tiles, blankFirst, timer );
        }
        history.clear();
        history.add( this.tiles.clone() );
    }

    /**
     * Puts a copy of the given board back, keeping the recorded history.
     */
    public void loadBoard ( Tile[] tiles, int blankFirst, Chronometer timer )
    {
        this.blankFirst = blankFirst;
        this.tiles = tiles.clone();
        n = (int)Math.round( Math.sqrt( tiles.length ) );
        gameOver = false;
        dragIndex = -1;
        invalidate();
    }

    public Tile[] getDefaultTiles ()
    {
        return history.get( 0 );
    }

    /**
     * Stores the board under the move count, dropping the records after it.
     */
    public void recordMove ( int move )
    {
        history.subList( move, history.size() ).clear();
        history.add( tiles.clone() );
    }

    public Tile[] getTilesAtMove ( int move )
    {
        return history.get( move );
    }

    public Tile[] getTiles ()
    {
        return tiles.clone();
    }

    /**
     * Slides the blank's neighbour on the given side into the blank.
     */
    public boolean moveTile ( int direction )
    {
        int blank = blankIndex();
        int row = blank / n + ROW_STEP[ direction ];
        int col = blank % n + COLUMN_STEP[ direction ];
        if ( row < 0 || row >= n || col < 0 || col >= n )
            return false;
        slide( row * n + col );
        return true;
    }

    public void onTouchDown ( float x, float y )
    {
        getLocationInWindow( location );
        float cell = cellSize();
        int col = (int)Math.floor( ( x - location[ 0 ] ) / cell );
        int row = (int)Math.floor( ( y - location[ 1 ] ) / cell );
        int blank = blankIndex();
        dragIndex = -1;
        if ( row < 0 || row >= n || col < 0 || col >= n
             || Math.abs( row - blank / n ) + Math.abs( col - blank % n ) != 1 )
            return;
        dragIndex = row * n + col;
        downX = x;
        downY = y;
        dragOffset = 0;
    }

    public void onTouchMove ( float x, float y )
    {
        if ( dragIndex < 0 )
            return;
        dragOffset = offsetTowardBlank( x, y );
        invalidate();
    }

    /**
     * Moves the dragged tile if it was tapped or released past halfway.
     */
    public boolean onTouchUp ( float x, float y )
    {
        if ( dragIndex < 0 )
            return false;
        boolean tap = Math.hypot( x - downX, y - downY ) < touchSlop;
        boolean moved = tap || offsetTowardBlank( x, y ) > cellSize() / 2;
        if ( moved )
            slide( dragIndex );
        dragIndex = -1;
        invalidate();
        return moved;
    }

    public boolean isSolved ()
    {
        for ( int i = 0; i < tiles.length; i++ )
            if ( tiles[ i ].getNumber() != solvedNumber( i, tiles.length, blankFirst ) )
                return false;
        return true;
    }

    public boolean isGameOver ()
    {
        return gameOver;
    }

    public Bitmap getCurrentImage ()
    {
        int size = (int)( cellSize() * n );
        return Bitmap.createScaledBitmap( photo, size, size, true );
    }

    public void updateTiles ()
    {
        invalidate();
    }

    public void resumeBoard ()
    {
        invalidate();
    }

    @Override
    protected void onDraw ( Canvas canvas )
    {
        // Nothing to draw before the activity has set up a round.
        if ( tiles == null || photo == null )
            return;
        float cell = cellSize();
        int blank = blankIndex();
        int w = photo.getWidth();
        int h = photo.getHeight();
        boolean numbers = SettingsPrefs.isOptionChecked( getContext() );
        textPaint.setTextSize( cell / 3 );
        for ( int i = 0; i < tiles.length; i++ )
        {
            if ( i == blank )
                continue;
            float left = i % n * cell;
            float top = i / n * cell;
            if ( i == dragIndex )
            {
                left += ( blank % n - i % n ) * dragOffset;
                top += ( blank / n - i / n ) * dragOffset;
            }
            // The piece is the photo's part at the tile's home cell.
            int number = tiles[ i ].getNumber();
            int home = blankFirst == 1 ? number : ( number + tiles.length - 1 ) % tiles.length;
            int homeRow = home / n;
            int homeColumn = home % n;
            src.set( homeColumn * w / n, homeRow * h / n,
                     ( homeColumn + 1 ) * w / n, ( homeRow + 1 ) * h / n );
            dst.set( left, top, left + cell, top + cell );
            canvas.drawBitmap( photo, src, dst, paint );
            if ( numbers )
                canvas.drawText( String.valueOf( number ), dst.centerX(), dst.centerY() + cell / 9, textPaint );
        }
        for ( int i = 0; i <= n; i++ )
        {
            canvas.drawLine( i * cell, 0, i * cell, n * cell, linePaint );
            canvas.drawLine( 0, i * cell, n * cell, i * cell, linePaint );
        }
    }

    /**
     * The number that belongs at the cell of the solved board; 0 is the blank.
     */
    private static int solvedNumber ( int cell, int size, int blankFirst )
    {
        return blankFirst == 1 ? cell : ( cell + 1 ) % size;
    }

    private float cellSize ()
    {
        return Math.min( getWidth(), getHeight() ) / (float)n;
    }

    private int blankIndex ()
    {
        int i = 0;
        while ( tiles[ i ].getNumber() != 0 )
            i++;
        return i;
    }

    /**
     * How far the finger went from the down point toward the blank, clamped to one cell.
     */
    private float offsetTowardBlank ( float x, float y )
    {
        int blank = blankIndex();
        float d = ( blank % n - dragIndex % n ) * ( x - downX ) + ( blank / n - dragIndex / n ) * ( y - downY );
        return Math.max( 0, Math.min( cellSize(), d ) );
    }

    private void slide ( int index )
    {
        int blank = blankIndex();
        Tile tile = tiles[ index ];
        tiles[ index ] = tiles[ blank ];
        tiles[ blank ] = tile;
        if ( isSolved() )
            gameOver = true;
        invalidate();
    }
}
