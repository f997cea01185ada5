/*
 * Robolectric tests of TileView, the sliding-tile board. board() builds fixed boards from number
 * arrays, where 0 is the blank, and current() reads the view's tiles back as numbers so they can
 * be compared with those arrays. The second argument to initBoard and loadBoard picks where the
 * blank belongs: the first cell for 1 and the last cell for 0.
 */
package com.dravorio.mlbb.legend.activity;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SettingsPrefs;

@RunWith( RobolectricTestRunner.class )
public class TileViewTest
{
    /**
     * These are 3 by 3 boards: LAST and FIRST are solved for the two blank homes, and MOVED is
     * LAST after tile 6 slides down into the blank.
     */
    private static final int[] LAST = { 1, 2, 3, 4, 5, 6, 7, 8, 0 };
    private static final int[] FIRST = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    private static final int[] MOVED = { 1, 2, 3, 4, 5, 0, 7, 8, 6 };
    private final TileView view = new TileView( RuntimeEnvironment.getApplication(), null );

    private static Tile[] board ( int[] numbers )
    {
        Tile[] tiles = new Tile[ numbers.length ];
        for ( int i = 0; i < numbers.length; i++ )
            tiles[ i ] = new Tile( numbers[ i ] );
        return tiles;
    }

    private int[] current ()
    {
        Tile[] tiles = view.getTiles();
        int[] numbers = new int[ tiles.length ];
        for ( int i = 0; i < tiles.length; i++ )
            numbers[ i ] = tiles[ i ].getNumber();
        return numbers;
    }

    @Test
    public void newShuffleIsSolvableAndNotSolved ()
    {
        // initBoard with null tiles is expected to deal a fresh board for the difficulty just
        // saved, and the row and column math below assumes that board is n by n.
        for ( int n = 3; n <= 5; n++ )
            for ( int blankFirst = 0; blankFirst <= 1; blankFirst++ )
            {
                SettingsPrefs.setDifficultyLevel( RuntimeEnvironment.getApplication(), n );
                view.initBoard( null, blankFirst, null );
                int[] t = current();
                int size = t.length;
                assertFalse( view.isSolved() );
                // Solvable: home-cell inversions plus blank distance from home is even
                int[] home = new int[ size ];
                int parity = 0;
                for ( int i = 0; i < size; i++ )
                {
                    // Maps each tile to the index of its solved cell; otherwise (t + size - 1) %
                    // size puts tile 1 at cell 0 and, for n = 3, tile 0 at cell 8.
                    home[ i ] = blankFirst == 1 ? t[ i ] : ( t[ i ] + size - 1 ) % size;
                    if ( t[ i ] == 0 )
                        parity = Math.abs( i / n - home[ i ] / n ) + Math.abs( i % n - home[ i ] % n );
                }
                for ( int i = 0; i < size; i++ )
                    for ( int j = i + 1; j < size; j++ )
                        if ( home[ i ] > home[ j ] )
                            parity++;
                assertEquals( 0, parity % 2 );
            }
    }

    @Test
    public void onlyTileNextToBlankMoves ()
    {
        // From LAST, arguments 1 and 3 are refused and leave the board unchanged, while 0 slides
        // tile 6 down from above the blank.
        view.initBoard( board( LAST ), 0, null );
        assertFalse( view.moveTile( 1 ) );
        assertFalse( view.moveTile( 3 ) );
        assertArrayEquals( LAST, current() );
        assertTrue( view.moveTile( 0 ) );
        assertArrayEquals( MOVED, current() );
    }

    @Test
    public void undoRestoresRecordedBoards ()
    {
        view.initBoard( board( LAST ), 0, null );
        view.moveTile( 0 );
        view.recordMove( 1 );
        view.moveTile( 2 );
        view.recordMove( 2 );
        view.loadBoard( view.getTilesAtMove( 1 ), 0, null );
        assertArrayEquals( MOVED, current() );
        // Move 0 was never passed to recordMove, so this expects initBoard to have stored the
        // starting board under that index.
        view.loadBoard( view.getTilesAtMove( 0 ), 0, null );
        assertArrayEquals( LAST, current() );
    }

    @Test
    public void blankPositionDecidesSolved ()
    {
        view.initBoard( board( FIRST ), 1, null );
        assertTrue( view.isSolved() );
        view.initBoard( board( FIRST ), 0, null );
        assertFalse( view.isSolved() );
        view.initBoard( board( LAST ), 0, null );
        assertTrue( view.isSolved() );
        view.initBoard( board( LAST ), 1, null );
        assertFalse( view.isSolved() );
    }
}
