// Stand-in for the Wear support library's CircledImageView (not served): a filled circle of the
// set colour and radius (by default as large as the view), with a 2dp border when a border colour
// is set, and the image centred on it (scaled down to the circle's inner square when larger).
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CircledImageView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This stub fixes the border at 2dp and has no way to change it, unlike the library's view,
     * which takes its border width from an attribute or a setter.
     */
    private final float mBorderWidth;
    private int mCircleColor = Color.TRANSPARENT;
    private int mCircleBorderColor = Color.TRANSPARENT;
    private float mCircleRadius = -1;
    private Drawable mImage;

    public CircledImageView(Context context) {
        this(context, null);
    }

    /**
     * This stub passes the attributes only to View and never reads the circle_color, circle_radius
     * or circle_border_width attributes of a layout, unlike the library's view, which takes them
     * from XML.
     */
    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    public void setImageResource(int resId) {
        mImage = getContext().getDrawable(resId);
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
        invalidate();
    }

    public void setCircleBorderColor(int color) {
        mCircleBorderColor = color;
        invalidate();
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Math.ceil(2 * Math.max(mCircleRadius, 0) + 2 * mBorderWidth);
        if (mImage != null) {
            size = Math.max(size, Math.max(mImage.getIntrinsicWidth(), mImage.getIntrinsicHeight()));
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = mCircleRadius >= 0 ? mCircleRadius : Math.min(cx, cy) - mBorderWidth;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (Color.alpha(mCircleBorderColor) != 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mCircleBorderColor);
            canvas.drawCircle(cx, cy, radius + mBorderWidth / 2, mPaint);
        }
        if (mImage != null) {
            int width = mImage.getIntrinsicWidth() > 0 ? mImage.getIntrinsicWidth() : (int) (2 * radius);
            int height = mImage.getIntrinsicHeight() > 0 ? mImage.getIntrinsicHeight() : (int) (2 * radius);
            float scale = Math.min(1f, (float) (radius * Math.sqrt(2) / Math.max(width, height)));
            int halfWidth = (int) (width * scale / 2);
            int halfHeight = (int) (height * scale / 2);
            mImage.setBounds((int) cx - halfWidth, (int) cy - halfHeight, (int) cx + halfWidth, (int) cy + halfHeight);
            mImage.draw(canvas);
        }
    }
}
