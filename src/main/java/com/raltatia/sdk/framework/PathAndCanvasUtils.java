/*
 * Two unrelated helpers: one builds a path of ".." followed by the given segments, the other clips
 * a rectangle out of a Canvas.
 */
package com.raltatia.sdk.framework;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class PathAndCanvasUtils {

    public static Path resolveParentPath(String[] first) {
        return Paths.get("..", first);
    }

    public static void clipCanvasOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }
}
