/*
 * Caches each Typeface by font resource id in a static map, so later calls reuse the first loaded
 * Typeface.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads font resources once and keeps them.
 */
public final class FontUtils {
    private static final SparseArray<Typeface> CACHE = new SparseArray<>();

    private FontUtils() {
    }

    public static Typeface loadFont(Context context, int resId) {
        Typeface typeface = CACHE.get(resId);
        // A null from getFont is stored too but reads as a miss, so it is fetched again.
        if (typeface == null) {
            typeface = ResourcesCompat.getFont(context, resId);
            CACHE.put(resId, typeface);
        }
        return typeface;
    }
}
