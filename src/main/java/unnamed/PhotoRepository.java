/*
 * Lazily created, synchronized singleton that holds the bundled photo drawable ids in order.
 */
package unnamed;

import com.dravorio.mlbb.legend.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bundled photos, one a level.
 */
public class PhotoRepository
{
    private static PhotoRepository instance;
    private final ArrayList<Integer> photoIds =
            new ArrayList<>( Arrays.asList( R.drawable.photo1, R.drawable.photo2, R.drawable.photo3 ) );

    public static synchronized PhotoRepository getInstance ()
    {
        if ( instance == null )
            instance = new PhotoRepository();
        return instance;
    }

    public ArrayList<Integer> getPhotoIds ()
    {
        // Returns the list itself, not a copy, so every caller shares it and can change it.
        return photoIds;
    }
}
