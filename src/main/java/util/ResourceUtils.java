package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * The id of the drawable (type Drawable) or string (type String) resource of that name; 0 when
     * there is none.
     */
    public static int getResourceId(String name, Context context, Class<?> type) {
        String defType = type == Drawable.class ? "drawable" : "string";
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
