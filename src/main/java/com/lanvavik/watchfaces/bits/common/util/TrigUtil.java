package com.lanvavik.watchfaces.bits.common.util;

import android.graphics.PointF;

public class TrigUtil {

   /**
    * Get the angle of a point's position relative to (0,0). Returns an angle in [0, 360),
    * where 0 is horizontally right (1, 0) and 90 is (0, -1).
    *
    * @param x
    * @param y
    * @param isNormalised - Whether to scale the point to unit length first
    * @return
    */
   public static float getAngleFromAxis(float x, float y, boolean isNormalised) {
      // Adjust x and y if needed.
      if (isNormalised) {
         float length = getLength(x, y);
         // A zero-length point is left as is to avoid dividing by zero. Scaling by a positive
         // length does not change the atan2 result.
         if (length != 0) {
            x = x / length;
            y = y / length;
         }
      }

      // Convert to polar coordinates.
      // Convert to degrees.
      float angleDegrees = (float) Math.toDegrees(Math.atan2(y, x));

      // Flip the direction so the angle grows from (1, 0) towards (0, -1), wrapped into [0, 360)
      float normalisedAngle = (360 - angleDegrees) % 360;

      // atan2 gives (-180, 180], so 360 minus it lies in [180, 540) and % 360 wraps it into [0,
      // 360). For example, (0, 1) gives 90 and becomes 270, and (0, -1) gives -90 and becomes 90.
      return normalisedAngle;
   }

   public static float getLength(float x, float y) {
      return (float) Math.sqrt((x * x) + (y * y));
   }

   public static float getLengthSquared(float x, float y) {
      return (x * x) + (y * y);
   }

   public static float getDistance(float x1, float y1, float x2, float y2) {
      return getLength(x2 - x1, y2 - y1);
   }

   /**
    * Skips the square root, which is enough when only comparing distances.
    */
   public static float getDistanceSquared(float x1, float y1, float x2, float y2) {
      return getLengthSquared(x2 - x1, y2 - y1);
   }

   /**
    * @param pointToUpdate
    * @param x
    * @param y
    * @param radius
    * @param angleRadians
    */
   public static void getPointOnCircle(PointF pointToUpdate,
                                       float x, float y, float radius, float angleRadians) {
      if (pointToUpdate != null) {
         // Standard cos/sin convention: angle 0 points along +x. With screen y growing downward,
         // larger angles turn clockwise. A null point is ignored.
         pointToUpdate.set(x + ((float) Math.cos(angleRadians) * radius), y + ((float) Math.sin(angleRadians) * radius));
      }
   }

   /**
    * @param x
    * @param y
    * @param radius
    * @param angleRadians
    */
   public static PointF getPointOnCircle(float x, float y, float radius, float angleRadians) {
      // Allocates a new PointF on every call; the other overload fills a caller-supplied point
      // instead.
      PointF point = new PointF(0, 0);
      getPointOnCircle(point, x, y, radius, angleRadians);
      return point;
   }

   /************************************************************
    * Computes the intersection of two circles
    *    - Circle 0 is described by (x-x0)^2 + (y-y0)^2 = r0^2
    *    - Circle 1 is described by (x-x1)^2 + (y-y1)^2 = r1^2
    */

   /**
    * @param circleCenter0
    * @param r0
    * @param circleCenter1
    * @param r1
    * @param intersection
    * @param intersectionPrime
    * @return false if circles do not intersect, otherwise Point values are filled
    */
   public static boolean intersectCircles(PointF circleCenter0, double r0,
                                          PointF circleCenter1, double r1,
                                          PointF intersection, PointF intersectionPrime) {
      // @formatter:off
      /*
       * Calculation
       * P2 = P0 + a( (P1 - P0) / d)  =>  P2 is the point where the line from P0 to P1 crosses
       *                                  the line that connects the 2 intersection points
       *
       * d is the distance between the centers of the 2 circles, given by d = sqrt( (x1-x0)^2 + (y1-y0)^2 )
       * if d > r0 + r1 or d < |r0 - r1| the circles do not intersect
       * a = (r0^2 - r1^2 + d^2) / (2d)
       * h = sqrt( r0^2 - a^2 )
       * (x3, y3)   = P2 + h( -(y1-y0), (x1-x0) ) / d
       * (x3', y3') = P2 - h( -(y1-y0), (x1-x0) ) / d
       */

      // @formatter:on
      double d, a, h;

      // Both centres must be non-null. Coordinates are widened to double for the calculation.
      double x0 = circleCenter0.x;
      double y0 = circleCenter0.y;
      double x1 = circleCenter1.x;
      double y1 = circleCenter1.y;

      d = Math.sqrt((y1 - y0) * (y1 - y0) + (x1 - x0) * (x1 - x0));
      if (d > (r0 + r1)) {
         // No solution. Circles do not intersect
         return false;
      }

      if (d < Math.abs(r0 - r1)) {
         // No solution. One circle lies inside the other
         return false;
      }

      // Example: centres (0,0) and (2,0) with both radii 2 give d = 2, a = (4 - 4 + 4) / 4 = 1, P2
      // = (1, 0) and h = sqrt(3) ≈ 1.732.
      a = (r0 * r0 - r1 * r1 + d * d) / (2 * d);
      double x2 = x0 + (x1 - x0) * a / d;
      double y2 = y0 + (y1 - y0) * a / d;
      // When the circles just touch (d == r0 + r1), h is 0 and both outputs are the same point.
      h = Math.sqrt((r0 * r0 - a * a));

      double rx = -(y1 - y0) * (h / d);
      double ry = (x1 - x0) * (h / d);

      // Both output points must be non-null; they are written only when true is returned. For the
      // example above these are (1, 1.732) and (1, -1.732).
      intersection.x = (float) (x2 + rx);
      intersectionPrime.x = (float) (x2 - rx);
      intersection.y = (float) (y2 + ry);
      intersectionPrime.y = (float) (y2 - ry);

      return true;
   }

}
