/*
 * Loads a drawable resource through the context's own getDrawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableHelper
{
    public static Drawable getDrawable ( Context context, int resId )
    {
        return context.getDrawable( resId );
    }
}
