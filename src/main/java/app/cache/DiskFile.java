/*
 * Pairs an Android Context with a file name, so that delete can remove that file from the app's
 * private storage through the context.
 */
package app.cache;

import android.content.Context;

import java.util.HashMap;

public final class DiskFile {
    public static final HashMap instances = new HashMap();

    public final Context context;
    public final String fileName;

    public DiskFile(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public final synchronized void delete() {
        this.context.deleteFile(this.fileName);
    }
}
