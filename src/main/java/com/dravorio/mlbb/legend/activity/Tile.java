/*
 * Immutable holder of one board number that can travel in a Parcel, so a board can be saved as a
 * Parcelable array and rebuilt.
 */
package com.dravorio.mlbb.legend.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tile of the board. Number 0 is the blank, 1..n*n-1 are the photo pieces.
 */
public class Tile implements Parcelable
{
    private final int number;

    public Tile ( int number )
    {
        this.number = number;
    }

    public int getNumber ()
    {
        return number;
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel ( Parcel dest, int flags )
    {
        dest.writeInt( number );
    }

    public static final Parcelable.Creator<Tile> CREATOR = new Parcelable.Creator<Tile>()
    {
        @Override
        public Tile createFromParcel ( Parcel in )
        {
            // Reads the single int that writeToParcel wrote, so both methods must keep the same
            // order and type.
            return new Tile( in.readInt() );
        }

        @Override
        public Tile[] newArray ( int size )
        {
            return new Tile[ size ];
        }
    };
}
