/*
 * Two small helpers: one turns a color int into a "#RRGGBB" string, and one finds the
 * straight-line distance between two points.
 */
package com.nornera.android.utility;

import android.graphics.PointF;

public final class GeometryUtils
{

    public static String toHexColor(int color )
    {
        String hex = String.format("%06X", Integer.valueOf(color));
        // Keeping the last six hex digits drops the alpha byte; for example, 0xFF336699 formats as
        // FF336699 and becomes #336699.
        return String.format("#%s", hex.substring(hex.length() - 6));
    }

    public static double distance(PointF p1, PointF p2)
    {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
