package com.lanvavik.watchfaces.bits.common.renderers;

import android.graphics.Canvas;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;

/**
 * A debug {@link ComplicationRenderer} that is used to help to place complications on the screen.
 * The text indicates the complication type.
 *
 * @see ComplicationRenderer for the base functionality and the API.
 */
public class DebugComplicationRenderer extends ComplicationRenderer {

    public DebugComplicationRenderer(BitsComplicationSettingsModel settings, BitsRendererPlatform rendererPlatform) {
        super(settings, rendererPlatform);
    }

    @Override
    public void draw(Canvas targetCanvas) {
        // The background is drawn first so the off-screen content drawn by super.draw appears on
        // top of it.
        mComplicationBackgroundRenderer.drawBackground(targetCanvas, 0f, WatchMode.LOW_BIT_BURN_IN);
        super.draw(targetCanvas);
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        // The text is drawn once per layout change, after the base layout has run, so it uses the
        // current centre and paint.
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);

        // Draw the debug data on the off-screen canvas
        float pixelsFromBaselineToCenter = (mDebugComplicationTypeTextPaint.descent() + mDebugComplicationTypeTextPaint.ascent()) / 2f;
        // Subtracting half of descent plus ascent centres the text vertically on the surface
        // centre.
        mCanvas.drawText(mDebugText, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y - pixelsFromBaselineToCenter, mDebugComplicationTypeTextPaint);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        // Shows no data, only the complication type text.
        return BitsDataUri.NO_DATA;
    }
}
