package com.lanvavik.clockwise.common.util;

import android.graphics.PointF;

/**
 * Points on a circle. Angles are in degrees, 0 at 12 o'clock, growing clockwise.
 */
public class GeometryUtil {

    public static void updatePointOnCircle(PointF point, float radius, float angleDegrees, PointF center) {
        double angle = Math.toRadians(angleDegrees);
        point.set(center.x + (float) (radius * Math.sin(angle)), center.y - (float) (radius * Math.cos(angle)));
    }

    public static PointF getPointOnCircle(float radius, double angleDegrees, PointF center) {
        PointF point = new PointF();
        updatePointOnCircle(point, radius, (float) angleDegrees, center);
        return point;
    }
}
