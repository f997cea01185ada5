package unnamed;

/**
 * One finished round: level name, chronometer text, elapsed ms, moves and whether the option was used.
 */
public class ScoreRecord
{
    private String levelName;
    private String timeText;
    private String elapsedTime;
    private String moves;
    private String optionUsed;

    public String getLevelName ()
    {
        return levelName;
    }

    public void setLevelName ( String levelName )
    {
        this.levelName = levelName;
    }

    public String getTimeText ()
    {
        return timeText;
    }

    public void setTimeText ( String timeText )
    {
        this.timeText = timeText;
    }

    public String getElapsedTime ()
    {
        return elapsedTime;
    }

    public void setElapsedTime ( String elapsedTime )
    {
        this.elapsedTime = elapsedTime;
    }

    public String getMoves ()
    {
        return moves;
    }

    public void setMoves ( String moves )
    {
        this.moves = moves;
    }

    public String getOptionUsed ()
    {
        return optionUsed;
    }

    public void setOptionUsed ( String optionUsed )
    {
        this.optionUsed = optionUsed;
    }

    /**
     * The elapsed time in whole seconds; a record with no time counts as endless (Long.MAX_VALUE).
     */
    public String getSeconds ()
    {
        if ( elapsedTime == null )
            return String.valueOf( Long.MAX_VALUE );
        return String.valueOf( Long.parseLong( elapsedTime ) / 1000 );
    }
}
