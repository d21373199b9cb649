package com.zalnovia.pennote.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Helpers for the lasso cut tool.
 */
public class CutToolUtil {

    /**
     * True when the point lies in the area the path encloses. An open path is taken as closed, and
     * an empty path contains no point.
     */
    public static boolean isPointInside(Path path, float x, float y) {
        final RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        final Rect clip = new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        final Region region = new Region();
        region.setPath(path, new Region(clip));
        return region.contains((int) Math.floor(x), (int) Math.floor(y));
    }
}
