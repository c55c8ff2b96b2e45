/*
 * Paints the watch background: a flat color for the DEFAULT style, or a cached bitmap of rings
 * around the active complications for the OPTICAL and ABORIGINAL styles. onLayoutChanged rebuilds
 * the arc list from each complication's eventual position and diameter, keeping only the parts of
 * each ring outside its neighbours' rings, then calls updateCanvas to paint them into mBitmap;
 * onWatchModeChanged repaints with interactive or ambient colors. draw copies that bitmap to the
 * screen each frame, and during a tap animation it cross-fades it with a snapshot taken by
 * startTapAnimation. mBitmapLock guards the bitmap and its canvas, and mArcLock guards the arc
 * list.
 */
package com.lanvavik.watchfaces.bits.common.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;
import com.lanvavik.watchfaces.bits.common.util.TrigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BitsBackgroundRenderer  {
    private static final String TAG = BitsBackgroundRenderer.class.getSimpleName();

    /**
     * Sizes in a 320-pixel reference frame; onLayoutChanged scales each by the shorter surface
     * side over 320, so on a 400-pixel screen the wave spacing of 10 becomes 12.5.
     */
    private static final float SPEC_OPTICAL_STROKE_WIDTH = 2;
    private static final float SPEC_ABORIGINAL_STROKE_WIDTH = 6;
    private static final float SPEC_ABORIGINAL_CIRCLE_SPACING = 8;
    private static final float SPEC_WAVE_SPACING = 10;

    /**
     * Gray used for every arc in ambient mode in place of the highlight color and white.
     */
    private static final int AMBIENT_COLOR = 0xff808080;

    private WatchMode mCurrentWatchMode = WatchMode.INTERACTIVE;
    private BitsStyle mBitsStyle = null;

    /**
     * Tap animation state: startTapAnimation resets progress to 0, animateTap updates it, and draw
     * reads it only while mIsAnimating is set.
     */
    private boolean mIsAnimating = false;
    private boolean mIsAnimatingToXXLState = false;
    private float mCurrentAnimationProgress = 0;

    /**
     * Guards mBitmap and mBitmapCanvas, which onLayoutChanged may replace while updateCanvas
     * paints and startTapAnimation copies.
     */
    private final Object mBitmapLock = new Object();
    private Bitmap mBitmap = null;
    /**
     * Reused canvas that onLayoutChanged points at mBitmap each time the bitmap is recreated.
     */
    private Canvas mBitmapCanvas = new Canvas();
    protected Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private RectF mCurrentScreenBounds = new RectF();

    /**
     * Snapshot of the previous background, drawn over the new one and faded out during a tap
     * animation.
     */
    private Bitmap mAnimationBitmap = null;
    protected Paint mAnimationBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Target gap between ABORIGINAL dots, rescaled to the screen in onLayoutChanged and used by
     * updateCanvas to space dashes.
     */
    private double mAboriginalIdealCircleSpacing = SPEC_ABORIGINAL_CIRCLE_SPACING;

    private Paint mOpticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mAboriginalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Object mArcLock = new Object();
    /**
     * Ring segments built by onLayoutChanged and painted by updateCanvas.
     */
    private List<Arc> mArcs = new ArrayList<Arc>(6 * 6);

    /**
     * Set the style to be drawn.
     * @param style An BitsStyle instance.
     */
    public void setStyle(BitsStyle style) {
        // Only stroke style and cap are set here; stroke widths come from onLayoutChanged, and
        // changing the style does not repaint the bitmap by itself.
        mBitsStyle = style;
        if(mBitsStyle.getStyleType() == BitsStyleType.OPTICAL) {
            mOpticalPaint.setStyle(Paint.Style.STROKE);
            mOpticalPaint.setStrokeCap(Paint.Cap.SQUARE);
        } else if(mBitsStyle.getStyleType() == BitsStyleType.ABORIGINAL) {
            mAboriginalPaint.setStyle(Paint.Style.STROKE);
            mAboriginalPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        // reset animation
        endTapAnimation();
    }

    public void setAlpha(float alpha) {
        // Maps 0..1 to the paint's 0..255 alpha, so 0.5 gives 127; draw overwrites this alpha
        // while a tap animation runs.
        mBitmapPaint.setAlpha((int) (255 * alpha));
    }

    /**
     * Set the state that the background should be drawing.
     * @param watchMode An WatchMode instance.
     */
    public void onWatchModeChanged(WatchMode watchMode) {
        mCurrentWatchMode = watchMode;
        // redraw using new color combinations, mCurrentWatchMode must be set first
        updateCanvas();
    }

    public void startTapAnimation(List<ComplicationRenderer> activeComplicationRenderers, PointF surfaceSize, boolean isAnimatingToXXLState) {
        mIsAnimatingToXXLState = isAnimatingToXXLState;
        synchronized (mBitmapLock) {
            // Order matters: the current bitmap is copied before onLayoutChanged repaints mBitmap,
            // so the copy holds the old background and mBitmap the new one. mBitmap must already
            // exist, meaning onLayoutChanged has run at least once with renderers.
            mAnimationBitmap = mBitmap.copy(mBitmap.getConfig(), false);
        }

        mIsAnimating = true;
        onLayoutChanged(activeComplicationRenderers, surfaceSize); // recreate the bitmap we intend to animate to
        // Progress resets after the layout so the first frame shows only the snapshot.
        mCurrentAnimationProgress = 0;
    }

    public void animateTap(float progress) {
        // The fade formulas in draw treat this as a value from 0 to 1.
        mCurrentAnimationProgress = progress;
    }

    public void endTapAnimation() {
        mIsAnimating = false;
        mCurrentAnimationProgress = 0;
    }

    /**
     * Allow the renderer of the background to paint on the given canvas.
     * @param canvas The canvas to draw on.
     */
    public void draw(Canvas canvas) {
        // Outside INTERACTIVE, only AMBIENT with a non-DEFAULT style and a built bitmap shows the
        // bitmap; every other case, including a null style, clears to black.
        if (mCurrentWatchMode == WatchMode.INTERACTIVE && mBitsStyle != null) {
            if(mBitsStyle.getStyleType() == BitsStyleType.DEFAULT) {
                canvas.drawColor(mBitsStyle.getBackgroundColor());
            } else if (mBitmap != null) {
                if (mIsAnimating && mAnimationBitmap != null) {
                    float alphaCurrentBitmap;
                    float alphaNewBitmap;
                    if (mIsAnimatingToXXLState) {
                        // the new bitmap fades in from 0.4 and is capped at half alpha
                        alphaCurrentBitmap = mCurrentAnimationProgress < 0.5f ? (1.0f * (float) Math.pow(1.0 - mCurrentAnimationProgress * 2, 2)) : 0.0f;
                        // At progress 0.25 the old bitmap gets (1 - 0.5)^2 = 0.25 alpha and the
                        // new one 0; at 0.75 the old gets 0 and the new gets min(0.5, 0.5 * 0.7^2)
                        // = 0.245.
                        alphaNewBitmap = mCurrentAnimationProgress < 0.4 ?  0.0f : Math.min(0.5f, 0.5f * (float) Math.pow(mCurrentAnimationProgress * 2 - 0.8f, 2));
                    } else {
                        // the new bitmap fades in from 0.4 up to full alpha
                        alphaCurrentBitmap = mCurrentAnimationProgress < 0.5f ? (0.5f * (float) Math.pow(1.0 - mCurrentAnimationProgress * 2, 2)) : 0.0f;
                        alphaNewBitmap = mCurrentAnimationProgress < 0.4 ?  0.0f : Math.min(1.0f, (float)Math.pow(mCurrentAnimationProgress * 2 - 0.8f, 2));
                    }

                    mAnimationBitmapPaint.setAlpha((int)(255f * alphaCurrentBitmap));
                    mBitmapPaint.setAlpha((int)(255f * alphaNewBitmap));
                    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                    // Drawn second, so the fading snapshot lies on top of the new bitmap.
                    canvas.drawBitmap(mAnimationBitmap, 0, 0, mAnimationBitmapPaint);
                } else {
                    canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                }
            }
        } else if(mCurrentWatchMode == WatchMode.AMBIENT && mBitsStyle != null && mBitsStyle.getStyleType() != BitsStyleType.DEFAULT && mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * Redraw the background bitmap using the current colors.
     */
    private void updateCanvas() {

        if(mBitsStyle != null) {
            synchronized (mBitmapLock) {
                // Each repaint first fills the bitmap with the style background, in ambient mode
                // too, so the arcs sit on an opaque base.
                mBitmapCanvas.drawColor(mBitsStyle.getBackgroundColor());

                if(mBitsStyle.getStyleType() == BitsStyleType.ABORIGINAL) {
                    synchronized (mArcLock) {
                        for(Arc arc : mArcs) {
                            // Sweep in degrees times radius times pi/180 gives the arc length in
                            // pixels, less 1; for example, a 90 degree sweep at radius 40 gives
                            // about 61.8.
                            double arcLength = (arc.getSweep() * Math.toRadians(arc.getRadius())) - 1;

                            double circlesToFit = (arcLength / mAboriginalIdealCircleSpacing);
                            // Rounding to a whole count of dots and dividing back spreads the gaps
                            // evenly: a length of 61.8 with an ideal spacing of 8 gives 7.7, which
                            // rounds to 8 dots about 7.73 apart.
                            int wholeCirclesFit = (int)Math.round(circlesToFit);
                            double realCircleSpacing = (arcLength / wholeCirclesFit);

                            // Each dash is a 0.1-pixel segment that the round cap turns into a dot
                            // as wide as the stroke; the gap fills the rest of the period.
                            mAboriginalPaint.setPathEffect(new DashPathEffect(new float[]{0.1f, (float)realCircleSpacing - 0.1f}, 0f));

                            if (mCurrentWatchMode == WatchMode.INTERACTIVE) {
                                // Rings alternate by wave index: even waves use the highlight
                                // color and odd waves use white.
                                mAboriginalPaint.setColor(arc.getWave() % 2 == 0 ? mBitsStyle.getHighlightColor() : Color.WHITE);
                            } else {
                                mAboriginalPaint.setColor(AMBIENT_COLOR);
                            }

                            mBitmapCanvas.drawArc(arc.getBounds(), arc.getAngle(), arc.getSweep(), false, mAboriginalPaint);
                        }
                    }
                } else if (mBitsStyle.getStyleType() == BitsStyleType.OPTICAL) {
                    if (mCurrentWatchMode == WatchMode.INTERACTIVE) {
                        mOpticalPaint.setColor(mBitsStyle.getHighlightColor());
                    } else {
                        mOpticalPaint.setColor(AMBIENT_COLOR);
                    }

                    synchronized (mArcLock) {
                        for (Arc arc : mArcs) {
                            // OPTICAL draws each arc as one continuous stroke in a single color.
                            mBitmapCanvas.drawArc(arc.getBounds(), arc.getAngle(), arc.getSweep(), false, mOpticalPaint);
                        }
                    }
                }

            }
        }
    }

    /**
     * Recreate the paths because the layout of the complications has changed.
     */
    public void onLayoutChanged(List<ComplicationRenderer> activeComplicationRenderers, PointF surfaceSize) {

        // With no renderers nothing changes, not even the bitmap size, so the previous background
        // stays.
        if(activeComplicationRenderers == null || activeComplicationRenderers.size() == 0) {
            return;
        }

        synchronized (mBitmapLock) {
            // The bitmap is recreated only when the surface size changes in whole pixels;
            // otherwise it is reused and just cleared.
            if (mBitmap == null || mBitmap.getWidth() != (int) surfaceSize.x || mBitmap.getHeight() != (int) surfaceSize.y) {
                mBitmap = Bitmap.createBitmap((int)surfaceSize.x, (int)surfaceSize.y, Bitmap.Config.ARGB_8888);
                mBitmapCanvas.setBitmap(mBitmap);
            }

            // Cleared even for styles without arcs, so a DEFAULT style or no style leaves an empty
            // bitmap, which draw does not show in those cases.
            mBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if(mBitsStyle == null || (mBitsStyle.getStyleType() != BitsStyleType.OPTICAL && mBitsStyle.getStyleType() != BitsStyleType.ABORIGINAL)) {
            return;
        }

        synchronized (mArcLock) {
            // Arcs are rebuilt from scratch for every layout.
            mArcs.clear();
        }

        // Scaling by the shorter side keeps the rings proportioned to the narrower dimension.
        float minSurfaceSize = surfaceSize.x <= surfaceSize.y ? surfaceSize.x : surfaceSize.y;

        mCurrentScreenBounds.set(0, 0, surfaceSize.x, surfaceSize.y);

        float waveSpacing = (SPEC_WAVE_SPACING / 320F) * minSurfaceSize;
        mAboriginalIdealCircleSpacing = (SPEC_ABORIGINAL_CIRCLE_SPACING / 320.0) * minSurfaceSize;

        mOpticalPaint.setStrokeWidth((SPEC_OPTICAL_STROKE_WIDTH / 320F) * minSurfaceSize);
        mAboriginalPaint.setStrokeWidth((SPEC_ABORIGINAL_STROKE_WIDTH / 320F) * minSurfaceSize);

        // Fifteen rings per complication; at the reference scale the outermost ring sits 150 of
        // 320 units beyond the complication's edge.
        int maxWaves = 15;

        for (int waveIdx = 0; waveIdx < maxWaves; ++waveIdx) {
            float radius = (waveIdx + 1) * waveSpacing;
            for (ComplicationRenderer renderer : activeComplicationRenderers) {
                PointF myPos = renderer.getEventualPosition();

                // Rings are offset from the complication's edge, not its center: with a
                // half-diameter of 40 and a wave spacing of 10, wave 0 has radius 50.
                float myRadius = radius + renderer.getEventualDiameter() * 0.5f;

                float myRadiusSquared = myRadius * myRadius;

                // Compares squared distances from the center to each screen corner with the
                // squared radius, so no square roots are needed; true when any corner lies
                // strictly inside this ring.
                boolean isCornerInsideCircle =
                        (0 - myPos.x) * (0 - myPos.x) + (0 - myPos.y) * (0 - myPos.y) < myRadiusSquared ||
                                (surfaceSize.x - myPos.x) * (surfaceSize.x - myPos.x) + (0 - myPos.y) * (0 - myPos.y) < myRadiusSquared ||
                                (surfaceSize.x - myPos.x) * (surfaceSize.x - myPos.x) + (surfaceSize.y - myPos.y) * (surfaceSize.y - myPos.y) < myRadiusSquared ||
                                (0 - myPos.x) * (0 - myPos.x) + (surfaceSize.y - myPos.y) * (surfaceSize.y - myPos.y) < myRadiusSquared;

                // Collect the intersections with every other circle.
                List<IntersectEvent> intersectEvents = new ArrayList<IntersectEvent>();
                for (ComplicationRenderer otherRenderer : activeComplicationRenderers) {
                    if (otherRenderer == renderer) {
                        continue;
                    }

                    float otherRadius = radius + otherRenderer.getEventualDiameter() * 0.5f;
                    PointF otherPos = otherRenderer.getEventualPosition();

                    // Output points that intersectCircles fills with the crossing positions.
                    PointF intersect1 = new PointF(0, 0);
                    PointF intersect2 = new PointF(0, 0);

                    // Ignore circles that only touch in a single point
                    boolean isIntersecting = TrigUtil.intersectCircles(myPos, myRadius, otherPos, otherRadius, intersect1, intersect2);
                    if (isIntersecting && !intersect1.equals(intersect2)) {
                        // y is negated to flip the screen's downward axis before the angle around
                        // this ring's center is measured.
                        float a1 = TrigUtil.getAngleFromAxis(intersect1.x - myPos.x, -(intersect1.y - myPos.y), true);
                        float a2 = TrigUtil.getAngleFromAxis(intersect2.x - myPos.x, -(intersect2.y - myPos.y), true);
                        // Both crossing points are kept, so each intersecting neighbour adds two
                        // events.
                        intersectEvents.add(new IntersectEvent(intersect1, otherRenderer, a1));
                        intersectEvents.add(new IntersectEvent(intersect2, otherRenderer, a2));
                    }
                }


                // Prune intersections that are inside other circles.
                float tolerance = 1f;
                for (Iterator<IntersectEvent> iterator = intersectEvents.iterator(); iterator.hasNext(); ) {
                    IntersectEvent event = iterator.next();
                    boolean discardIntersect = false;
                    float eventX = event.getPoint().x;
                    float eventY = event.getPoint().y;

                    for (ComplicationRenderer otherRenderer : activeComplicationRenderers) {
                        if (otherRenderer == renderer) {
                            continue;
                        }

                        float otherRadius = radius + otherRenderer.getEventualDiameter() * 0.5f;
                        float rendererX = otherRenderer.getEventualPosition().x;
                        float rendererY = otherRenderer.getEventualPosition().y;
                        float distance = TrigUtil.getDistance(eventX, eventY, rendererX, rendererY);
                        // A point more than 1 pixel inside another neighbour's ring is covered by
                        // that ring and cannot bound a visible arc. The tolerance keeps points on
                        // a ring's edge, including the pair's own points, which lie at exactly
                        // that ring's radius.
                        if (distance + tolerance < otherRadius) {
                            discardIntersect = true;
                            break;
                        }
                    }

                    if (discardIntersect) {
                        iterator.remove();
                    }
                }

                // Arcs need paired endpoints, so an odd count draws nothing for this ring, and so
                // does an empty list while other complications exist.
                if (intersectEvents.size() >= 2 && intersectEvents.size() % 2 == 0) {
                    // Once sorted by angle, the consecutive pairs (0,1), (2,3) and so on mark the
                    // spans between crossings.
                    Collections.sort(intersectEvents, new AngleComparator());

                    // Because the system splits them in to halves, the starting arc means the angle can be formed as
                    // event[0]->event[1] OR event[size-1]->event[0]. If they are, in fact the same renderer we
                    // must move the starting event to the end of the list.
                    if (intersectEvents.get(0).getRenderer() == intersectEvents.get(1).getRenderer()) {
                        // For example, events sorted as A, A, B, B are rotated to A, B, B, A, so
                        // the pairs become A-B and B-A.
                        intersectEvents.add(intersectEvents.remove(0));
                    }

                    synchronized (mArcLock) {
                        for (int i = 0; i < intersectEvents.size(); i += 2) {
                            IntersectEvent event0 = intersectEvents.get(i);
                            IntersectEvent event1 = intersectEvents.get(i + 1);

                            // If no screen corner is inside our circle, add all arcs. Otherwise skip arcs whose
                            // ends are both outside the screen.
                            if (!isCornerInsideCircle ||
                                    mCurrentScreenBounds.contains(event0.getPoint().x, event0.getPoint().y) ||
                                    mCurrentScreenBounds.contains(event1.getPoint().x, event1.getPoint().y)) {


                                float angle0 = event0.getAngle();
                                float angle1 = event1.getAngle();
                                // Unwrapping keeps the sweep positive when the pair straddles 0
                                // degrees: 350 to 20 becomes 350 to 380, a sweep of 30.
                                while (angle1 < angle0) {
                                    angle1 += 360;
                                }
                                float sweepAngle = angle1 - angle0;

                                if(intersectEvents.size() == 2) {

                                    // only one circle intersects us: draw the side of our circle whose midpoint
                                    // is farther from the comparison point
                                    float midPointOfSweep = angle0 + ((angle1 - angle0) * 0.5f);
                                    // The midpoint angle is converted to radians for
                                    // getPointOnCircle, and adding pi gives the opposite point on
                                    // the ring.
                                    midPointOfSweep = (float) Math.toRadians(midPointOfSweep);

                                    PointF rendererPos = renderer.getEventualPosition();
                                    PointF arcMidpoint = TrigUtil.getPointOnCircle(
                                            rendererPos.x,
                                            rendererPos.y,
                                            myRadius,
                                            midPointOfSweep);

                                    PointF arcMidpointOpposite = TrigUtil.getPointOnCircle(
                                            rendererPos.x,
                                            rendererPos.y,
                                            myRadius,
                                            midPointOfSweep + (float)Math.PI);


                                    // compare to the screen center, or to the other complication if there are only 2
                                    float compareX = surfaceSize.x * 0.5f;
                                    float compareY = surfaceSize.y * 0.5f;

                                    // The neighbour's eventual position is used, like this
                                    // renderer's own.
                                    if(activeComplicationRenderers.size() == 2) {
                                        // With exactly two complications, the arc is chosen
                                        // relative to the neighbour rather than the screen center.
                                        compareX = event0.getRenderer().getEventualPosition().x;
                                        compareY = event0.getRenderer().getEventualPosition().y;
                                    }

                                    float distanceToMidpoint = TrigUtil.getDistanceSquared(arcMidpoint.x, arcMidpoint.y, compareX, compareY);
                                    float distanceToOppositeMidpoint = TrigUtil.getDistanceSquared(
                                            arcMidpointOpposite.x,
                                            arcMidpointOpposite.y,
                                            compareX,
                                            compareY);

                                    // When the opposite midpoint is farther, the complementary
                                    // side is drawn instead: a negative sweep runs backwards from
                                    // angle0, so a sweep of 100 becomes -260 and covers the other
                                    // 260 degrees.
                                    if(distanceToOppositeMidpoint > distanceToMidpoint) {
                                        sweepAngle = -(360f - sweepAngle);
                                    }
                                }

                                // The bounds are the square around this ring, which drawArc takes
                                // along with the start angle and sweep in degrees.
                                Arc arc = new Arc(
                                        new RectF(myPos.x - myRadius, myPos.y - myRadius, myPos.x + myRadius, myPos.y + myRadius),
                                        angle0,
                                        sweepAngle);

                                // The wave index picks the ABORIGINAL color, and the radius sets
                                // the dot spacing in updateCanvas.
                                arc.setWave(waveIdx);
                                arc.setRadius(myRadius);

                                mArcs.add(arc);
                            }
                        }
                    }
                    // Once paired arcs were handled, this ring skips the single-complication case
                    // below.
                    continue;
                }

                // A single complication draws full circles
                if (intersectEvents.size() == 0 && activeComplicationRenderers.size() == 1) {
                    synchronized (mArcLock) {
                        // A full 0 to 360 sweep draws the whole ring.
                        Arc arc = new Arc(new RectF(myPos.x - myRadius, myPos.y - myRadius, myPos.x + myRadius, myPos.y + myRadius), 0, 360);
                        arc.setWave(waveIdx);
                        arc.setRadius(myRadius);
                        mArcs.add(arc);
                    }
                }
            }
        }

        // Repaints once after all rings are built, using the colors of the current watch mode.
        updateCanvas();
    }


    /**
     * Geometry for one drawArc call, plus the wave index and radius that updateCanvas needs for
     * color and dot spacing.
     */
    private class Arc {
        private float mAngle;
        private int mWave;
        private RectF mBounds;
        private float mSweep;
        private float mRadius;

        public int getWave() {
            return mWave;
        }

        public void setWave(int wave) {
            this.mWave = wave;
        }

        public float getAngle() {
            return mAngle;
        }

        public RectF getBounds() {
            return mBounds;
        }

        public float getSweep() {
            return mSweep;
        }

        public Arc(RectF bounds, float angle, float sweep) {
            mAngle = angle;
            mBounds = bounds;
            mSweep = sweep;
        }

        public void setRadius(float radius) {
            mRadius = radius;
        }

        public float getRadius() {
            return mRadius;
        }
    }

    /**
     * One crossing of this ring with a neighbour's ring: the point, the neighbour, and the angle
     * around this ring's center.
     */
    private class IntersectEvent {
        private PointF mPoint;
        private ComplicationRenderer mRenderer;
        private float mAngle;

        public IntersectEvent(PointF point, ComplicationRenderer renderer, float angle) {
            mPoint = point;
            mRenderer = renderer;
            mAngle = angle;
        }

        public PointF getPoint() {
            return mPoint;
        }

        public ComplicationRenderer getRenderer() {
            return mRenderer;
        }

        public float getAngle() {
            return mAngle;
        }
    }

    /**
     * Orders events by ascending angle; equal angles compare as 0, and because Collections.sort is
     * stable they keep their insertion order.
     */
    public class AngleComparator implements Comparator<IntersectEvent> {

        @Override
        public int compare(BitsBackgroundRenderer.IntersectEvent ie1, BitsBackgroundRenderer.IntersectEvent ie2) {
            float angle1 = ie1.getAngle();
            float angle2 = ie2.getAngle();
            return angle1 < angle2 ? -1 : angle1 > angle2 ? 1 : 0;
        }
    }

}
