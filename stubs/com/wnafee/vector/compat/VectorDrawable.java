// Stand-in for vector-compat's VectorDrawable (not served on Maven Central): getDrawable loads the
// resource through the platform's own resource loading, and this Drawable draws it in its bounds.
package com.wnafee.vector.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class VectorDrawable extends Drawable {

    private final Drawable mDrawable;

    private VectorDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public static VectorDrawable getDrawable(Context context, int resId) {
        return new VectorDrawable(context.getResources().getDrawable(resId, context.getTheme()));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }
}
