/*
 * Draws one circular complication into its own off-screen ARGB bitmap, and draw() copies that
 * bitmap onto the watch-face canvas centred on mPosition. The display surface size must be set
 * first; applyLayoutProperties then sizes the bitmap from the diameter plus a margin, and rescales
 * the no-permission layout from 320-unit spec values. A tap animation is a fixed call order:
 * startTapAnimation, then animateTap once per frame with progress 0 to 1, then endTapAnimation.
 * When the animation goes to or from XXL, a snapshot of the old bitmap crossfades with the live
 * one while the background grows. Data API puts go through a helper that the platform shares, and
 * companion permission results set the permission flag on the settings model.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.clockwise.common.permissions.PermissionRequestItem;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequest;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequestor;
import com.lanvavik.clockwise.wearable.permissions.PermissionsResponse;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.background.ComplicationBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.background.RingBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Renderers sort by mOrder through compareTo. The wearable API listener callbacks do nothing here,
 * so subclasses override the ones they need.
 */
public abstract class ComplicationRenderer implements Comparable<ComplicationRenderer>, WearableAPIHelper.WearableAPIHelperListener {

    public final static String TAG = ComplicationRenderer.class.getSimpleName();
    /**
     * Margin in 320-unit spec space, added on each side of the bitmap so drawing can go slightly
     * past the diameter. On a 400 px surface it becomes 12.5 px.
     */
    private final static float RENDER_SURFACE_MARGIN = 10.0f;
    /**
     * Reference surface size for the spec constants. scale() converts a spec value to pixels for
     * the real surface.
     */
    private final float SPEC_SIZE = 320.0f;

    // NO PERMISSION XXL SETTINGS
    private static final float NO_PERMISSION_XXL_ICON_WIDTH = 30.0f;
    private static final float NO_PERMISSION_XXL_ICON_HEIGHT = 30.0f;
    /**
     * Negative, so the icon sits above the render surface centre, 32 px above it on a 320 px
     * surface.
     */
    private static final float NO_PERMISSION_XXL_ICON_Y_OFFSET = -32.0f;
    /**
     * White at alpha 0x80 (128), about half opacity.
     */
    private static final int NO_PERMISSION_XXL_TEXT_COLOR = 0x80FFFFFF;
    private static final float NO_PERMISSION_XXL_TEXT_SIZE = 18.0f;
    private static final float NO_PERMISSION_XXL_TEXT_MARGIN = 6.0f;
    /**
     * These pixel values are computed in applyLayoutProperties, and only when the diameter
     * changes. They stay zero until then.
     */
    private float mNoPermissionXxlIconYOffset;
    private float mNoPermissionXxlIconWidth;
    private float mNoPermissionXxlIconHeight;
    private Paint mNoPermissionXxlTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mNoPermissionXxlTextMargin;
    private String mNoPermissionXxlLine1 = "";
    private String mNoPermissionXxlLine2 = "";
    private String mNoPermissionXxlLine3 = "";

    /**
     * Only compareTo reads this, so lower orders sort first.
     */
    private int mOrder;
    private boolean mIsActive = false;

    protected BitsStyle mBitsStyle = null;
    protected BitsComplicationSettingsModel mSettingsModel = null;
    /**
     * The layout size last applied. startTapAnimation takes it as the start layout.
     */
    protected ComplicationLayoutSize mComplicationLayoutSize;
    protected BitsRendererPlatform mRendererPlatform;
    /**
     * Stored on each layout call and passed back into applyLayoutProperties when an XXL animation
     * starts.
     */
    protected int mLayoutComplicationCount;
    protected ComplicationBackgroundRenderer mComplicationBackgroundRenderer;

    /**
     * Comes from setBaseDisplaySurfaceSize. If applyLayoutProperties runs before it is set, the
     * margin and the scaled no-permission values come out zero.
     */
    private float mDisplaySurfaceSize;
    /**
     * Zero until the first layout. applyLayoutProperties compares against it to skip reallocating
     * the bitmap.
     */
    protected float mDiameterPixels;

    private Context mContext;
    /**
     * Obtained from the platform in the constructor. It stays null without a platform, and the
     * private put helpers then return without sending.
     */
    private WearableAPIHelper mSharedWearableAPIHelper;

    /**
     * Wraps mBitmap so subclasses can draw onto the off-screen surface. setBitmap locks on this
     * object while it swaps the target.
     */
    protected final Canvas mCanvas = new Canvas();
    protected Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Paints the snapshot bitmap during an XXL animation. mBitmapPaint paints the live bitmap.
     */
    protected Paint mAnimationBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint mClearPaint = new Paint();
    protected final Paint mDebugComplicationTypeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the first applyLayoutProperties. tryDraw relies on mDidInitializeSurfaces to
     * avoid drawing it before then.
     */
    private Bitmap mBitmap;
    private Bitmap mAnimationBitmap;
    /**
     * Pixel margin on each side of the diameter inside mBitmap.
     */
    private float mBitmapMarginPixels = 0.0f;

    // The complication view position isn't responsible for positioning discs in the layout.
    // It should act as a point at which the renderer is anchored, e.g. the renderer is
    // centered at this location
    protected PointF mPosition = new PointF(0.0f, 0.0f);
    /**
     * Centre of mBitmap in its own coordinates, which is the diameter's half plus the margin.
     */
    protected PointF mRenderSurfaceCenter;
    /**
     * Set by the first applyLayoutProperties that allocates a bitmap. Until then tryDraw skips
     * drawing.
     */
    private boolean mDidInitializeSurfaces;

    private boolean mIs24HourFormat;
    private WatchMode mCurrentWatchMode = WatchMode.INTERACTIVE;
    /**
     * Set by requestImmediateRedraw and cleared at the end of every draw.
     */
    private boolean mIsImmediateRedrawRequested = false;

    /**
     * Filled by setSettings with the complication type name.
     */
    protected String mDebugText = "";




    /**
     * Starts every layout and animation field at a neutral value, including animation fields
     * declared further down. It then pulls the shared helper, the resource context and the 24-hour
     * mode from the platform when one is given, and finally applies the settings.
     */
    public ComplicationRenderer(BitsComplicationSettingsModel settingsModel, BitsRendererPlatform rendererPlatform) {
        mContext = null;
        mRenderSurfaceCenter = new PointF(0.0f, 0.0f);
        mLayoutComplicationCount = 0;
        mComplicationLayoutSize = ComplicationLayoutSize.XS;
        mDiameterPixels = 0.0f;
        mDisplaySurfaceSize = 0.0f;
        mIsImmediateRedrawRequested = false;
        mDidInitializeSurfaces = false;
        mIsAnimatingToXXL = false;
        mIsAnimating = false;
        mTapAnimationStartPosition = new PointF(0.0f, 0.0f);
        mTapAnimationEndPosition = new PointF(0.0f, 0.0f);
        mTapAnimationProgress = -1.0f;
        mRendererPlatform = rendererPlatform;
        // Created with a null style. setStyle replaces it once a style is known.
        mComplicationBackgroundRenderer = createBackgroundRenderer(null);

        if (mRendererPlatform != null) {
            // shared helper
            mSharedWearableAPIHelper = mRendererPlatform.getSharedWearableApiHelper(this);
            mContext = mRendererPlatform.getResourceContext(this);
            mIs24HourFormat = mRendererPlatform.get24HourMode();
        }

        // setup debug settings - internal use only
        mDebugComplicationTypeTextPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mDebugComplicationTypeTextPaint.setTextAlign(Paint.Align.CENTER);
        mDebugComplicationTypeTextPaint.setARGB(255, 255, 255, 255);

        // no permission xxl paint
        mNoPermissionXxlTextPaint.setTextAlign(Paint.Align.CENTER);
        mNoPermissionXxlTextPaint.setColor(NO_PERMISSION_XXL_TEXT_COLOR);

        // Read once from the platform's resource context, so later locale changes are not picked
        // up here.
        mNoPermissionXxlLine1 = getContext().getString(R.string.no_permission_xxl_line_1);
        mNoPermissionXxlLine2 = getContext().getString(R.string.no_permission_xxl_line_2);
        mNoPermissionXxlLine3 = getContext().getString(R.string.no_permission_xxl_line_3);

        // initialize with settings
        setSettings(settingsModel);
    }

    public abstract BitsDataUri getSupportedDataPath();

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    /**
     * Reports true when no settings model exists. Otherwise it reports the model's stored flag.
     */
    public boolean hasPermission() {
        boolean result = true;

        if (mSettingsModel != null) {
            result = mSettingsModel.hasPermission();
        }

        return result;
    }

    /**
     * Does nothing without a settings model.
     */
    public void setHasPermission(boolean hasPermission) {
        if (mSettingsModel != null) {
            mSettingsModel.setHasPermission(hasPermission);
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean active) {
        mIsActive = active;
    }

    public WearableAPIHelper getSharedWearableAPIHelper() {
        return mSharedWearableAPIHelper;
    }

    /**
     * The context used for resource loading
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * While animating, returns the animation's target position instead of the current one, so
     * callers see where the renderer will end up. getEventualDiameter does the same for size.
     */
    public PointF getEventualPosition() {
        return mIsAnimating ? mTapAnimationEndPosition : mPosition;
    }

    public float getEventualDiameter() {
        return mIsAnimating ? mTapAnimationEndSize : mDiameterPixels;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Restores the canvas save stack to its initial count so saves made against the old bitmap do
     * not apply to the new one. The lock on mCanvas keeps the swap atomic for other code that
     * locks the same object.
     */
    protected void setBitmap(Bitmap bm) {
        synchronized (mCanvas) {
            if (mCanvas.getSaveCount() > 1) {
                mCanvas.restoreToCount(1);
            }

            mBitmap = bm;
            mCanvas.setBitmap(bm);
        }
    }

    public boolean isImmediateRedrawRequested() {
        return mIsImmediateRedrawRequested;
    }

    public boolean isAnimatingToXXL() {
        return mIsAnimatingToXXL;
    }

    public BitsComplicationSettingsModel getSettingsModel() {
        return mSettingsModel;
    }

    /**
     * Compares by identity, so setting the same instance again is a no-op. A null model clears
     * mSettingsModel but keeps the old mDebugText.
     */
    public void setSettings(BitsComplicationSettingsModel settings) {
        if (settings != mSettingsModel) {
            mSettingsModel = settings;

            if (settings != null) {
                mDebugText = settings.getComplicationType().name();
            }
        }
    }

    /**
     * The default background is a ring with progress turned off. It is first called from the base
     * constructor, so an override runs before the subclass's own field initializers.
     */
    protected ComplicationBackgroundRenderer createBackgroundRenderer(BitsStyle bitsStyle) {
        RingBackgroundRenderer renderer =  new RingBackgroundRenderer(bitsStyle);
        renderer.setSupportsProgress(false);
        return renderer;
    }

    /**
     * Builds a new background renderer. Changes made through getComplicationBackgroundRenderer on
     * the previous instance do not carry over.
     */
    public void setStyle(BitsStyle style) {
        mBitsStyle = style;
        mComplicationBackgroundRenderer = createBackgroundRenderer(style);
    }

    public void setPosition(float x, float y) {
        mPosition.set(x, y);
    }

    /**
     * Copies the coordinates and keeps no reference to the argument.
     */
    public void setPosition(PointF position) {
        mPosition.set(position);
    }

    /**
     * Returns the live point, so changing it moves the renderer.
     */
    public PointF getPosition() {
        return mPosition;
    }

    public float getDiameterPixels() {
        return mDiameterPixels;
    }

    // -- ANIMATION AND MOTION

    private boolean mIsAnimatingToXXL;
    private boolean mIsAnimating;
    private PointF mTapAnimationStartPosition ;
    private PointF mTapAnimationEndPosition ;
    private ComplicationLayoutSize mTapAnimationStartLayout;
    private ComplicationLayoutSize mTapAnimationEndLayout;
    private float mTapAnimationProgress;
    private float mTapAnimationStartSize;
    private float mTapAnimationEndSize;
    /**
     * Set to mDisplaySurfaceSize for both XXL and non-XXL end layouts.
     */
    private float mTapAnimationEndSurfaceSize;
    private float mTapAnimationStartAlpha;
    private float mTapAnimationEndAlpha;

    /**
     * Returns the background renderer for modification
     */
    public ComplicationBackgroundRenderer getComplicationBackgroundRenderer() {
        return mComplicationBackgroundRenderer;
    }

    /**
     * The XXL path is taken when either end of the animation is XXL, so it covers both expanding
     * and collapsing. The start alpha is read back from mBitmapPaint. This call needs a prior
     * applyLayoutProperties, because the XXL path copies mBitmap.
     */
    public void startTapAnimation(ComplicationLayoutSize endLayout, float endSize, float endPositionX, float endPositionY, float endAlpha) {
        mIsAnimating = true;

        mIsAnimatingToXXL = endLayout == ComplicationLayoutSize.XXL || mComplicationLayoutSize == ComplicationLayoutSize.XXL;

        mTapAnimationStartLayout = mComplicationLayoutSize;
        mTapAnimationEndLayout = endLayout;
        mTapAnimationStartSize = getDiameterPixels();
        mTapAnimationEndSize = endSize;
        mTapAnimationStartPosition.set(mPosition.x, mPosition.y);
        mTapAnimationEndPosition.set(endPositionX, endPositionY);
        mTapAnimationStartAlpha = mBitmapPaint.getAlpha() / 255.0f;
        mTapAnimationEndAlpha = endAlpha;

        if (mTapAnimationEndLayout == ComplicationLayoutSize.XXL) {
            mTapAnimationEndSurfaceSize = mDisplaySurfaceSize;
        } else {
            mTapAnimationEndSurfaceSize = mDisplaySurfaceSize;
        }

        if (mIsAnimatingToXXL) {
            // copy the buffer to a new bitmap
            mAnimationBitmap = Bitmap.createBitmap(mBitmap);
            mAnimationBitmapPaint.setAlpha(255);
            mBitmapPaint.setAlpha(0);

            // mIsAnimatingToXXL is already true here, so this call resizes the bitmap without
            // touching the background. animateTap drives the background instead.
            applyLayoutProperties(mTapAnimationEndSize, mTapAnimationEndSurfaceSize, mLayoutComplicationCount, mTapAnimationEndLayout);
            mComplicationBackgroundRenderer.setMaskingContent(true);
        }

        mTapAnimationProgress = 0.0f;
    }

    /**
     * Position and alpha are interpolated linearly. For example, start x 100, end x 200 and value
     * 0.25 give x 125. setAlpha sets mBitmapPaint first, and in the XXL case that alpha is then
     * overwritten.
     */
    public void animateTap(float value) {
        float tempDiameter = 0.0f;
        float endAlphaFactorCanvasBG = 0.0f;
        float endAlphaFactorAnimBitmap = 0.0f;

        float px = (mTapAnimationEndPosition.x - mTapAnimationStartPosition.x) * value + mTapAnimationStartPosition.x;
        float py = (mTapAnimationEndPosition.y - mTapAnimationStartPosition.y) * value + mTapAnimationStartPosition.y;
        float alpha = ((mTapAnimationEndAlpha - mTapAnimationStartAlpha) * value + mTapAnimationStartAlpha);

        setPosition(px, py);
        setAlpha(alpha);

        if (mIsAnimatingToXXL) {
            tempDiameter = (mTapAnimationEndSize - mTapAnimationStartSize) * value + mTapAnimationStartSize;

            // Quartic ease-in for the live bitmap: value 0.5 gives 0.0625, which is alpha 15, and
            // value 1 gives 255.
            endAlphaFactorCanvasBG = value * value * value * value;

            // fade the animation bitmap out over the first two thirds of the animation
            float bitmapAnimationOut = value <= 1.0f / 1.5f ?  1.5f * value - 1.0f : 0.0f;
            endAlphaFactorAnimBitmap = bitmapAnimationOut * bitmapAnimationOut;

            // Casting to int truncates, so 0.0625 becomes 15, not 16.
            mBitmapPaint.setAlpha((int) (255.0f * endAlphaFactorCanvasBG));
            mAnimationBitmapPaint.setAlpha((int) (255.0f * endAlphaFactorAnimBitmap));

            // Only the background diameter is interpolated. The live bitmap already has the end
            // size from startTapAnimation.
            mComplicationBackgroundRenderer.applyLayoutProperties(mPosition, tempDiameter, mDisplaySurfaceSize);
        } else {
            // Outside XXL the diameter stays fixed, and the background just follows the moving
            // position.
            getComplicationBackgroundRenderer().applyLayoutProperties(getPosition(), getDiameterPixels(), mDisplaySurfaceSize);
        }

        mTapAnimationProgress = value;
    }

    /**
     * Drops the snapshot, clears both flags, syncs the background to the final position and
     * diameter, and unmasks it. mBitmapPaint keeps the alpha from the last animateTap, which is
     * 255 after value 1 on the XXL path.
     */
    public void endTapAnimation() {
        if (mIsAnimatingToXXL) {
            mAnimationBitmap = null;
        }

        mIsAnimating = false;
        mIsAnimatingToXXL = false;

        mComplicationBackgroundRenderer.applyLayoutProperties(getPosition(), getDiameterPixels(), mDisplaySurfaceSize);
        mComplicationBackgroundRenderer.setMaskingContent(false);
    }

    /**
     * Throws for a diameter of zero or less. The layout size and count are always stored. The
     * bitmap and the scaled values are rebuilt only when the diameter changes by at least 0.001,
     * so a new display surface size alone does not rescale them.
     */
    public void applyLayoutProperties(float complicationDiameter, float displaySurfaceSize, int complicationCount, ComplicationLayoutSize layoutSize) {
        if (complicationDiameter <= 0.0f) {
            throw new IllegalArgumentException("Complication diameter should be > 0");
        }

        // if we are animating we should ignore background layout changes as we handle this during the tap animation
        if (!mIsAnimatingToXXL) {
            mComplicationBackgroundRenderer.applyLayoutProperties(mPosition, complicationDiameter, mDisplaySurfaceSize);
        }

        mLayoutComplicationCount = complicationCount;
        mComplicationLayoutSize = layoutSize;

        // Returning here also skips setting mDidInitializeSurfaces. That is harmless after the
        // first change, because the diameter starts at 0.
        if (Math.abs(mDiameterPixels - complicationDiameter) < 0.001f) {
            // Size is effectively unchanged
            return;
        }

        // Scale the bitmap margin proportionally to the display surface size
        mBitmapMarginPixels = (RENDER_SURFACE_MARGIN / SPEC_SIZE) * mDisplaySurfaceSize;

        mDiameterPixels = complicationDiameter;
        // The bitmap is square. With diameter 100 on a 320 surface the margin is 10, so the bitmap
        // is 120 by 120 and mRenderSurfaceCenter is (60, 60).
        setBitmap(Bitmap.createBitmap(
                (int) mDiameterPixels + ((int) mBitmapMarginPixels * 2),
                (int) mDiameterPixels + ((int) mBitmapMarginPixels * 2),
                Bitmap.Config.ARGB_8888)
        );

        // The bitmap may not be centered on the complication position. Calculate the center
        // of our render surface here so that subclasses can easily position assets on it.
        mRenderSurfaceCenter.set(
                mDiameterPixels * 0.5f + mBitmapMarginPixels,
                mDiameterPixels * 0.5f + mBitmapMarginPixels
        );

        // Spec values scale with the surface. At 400 px the icon is 37.5 px wide and the offset is
        // -40 px. At 320 px they are unchanged.
        mNoPermissionXxlIconYOffset = scale(mDisplaySurfaceSize, NO_PERMISSION_XXL_ICON_Y_OFFSET);
        mNoPermissionXxlIconWidth = scale(mDisplaySurfaceSize, NO_PERMISSION_XXL_ICON_WIDTH);
        mNoPermissionXxlIconHeight = scale(mDisplaySurfaceSize, NO_PERMISSION_XXL_ICON_HEIGHT);
        mNoPermissionXxlTextPaint.setTextSize(scale(mDisplaySurfaceSize, NO_PERMISSION_XXL_TEXT_SIZE));
        mNoPermissionXxlTextMargin = scale(mDisplaySurfaceSize, NO_PERMISSION_XXL_TEXT_MARGIN);

        mDidInitializeSurfaces = true;
    }

    /**
     * Sets the flag even without a platform. draw() clears it.
     */
    protected void requestImmediateRedraw() {
        mIsImmediateRedrawRequested = true;

        if (mRendererPlatform != null) {
            mRendererPlatform.requestImmediateRedraw(this);
        }
    }

    /**
     * Guards draw() until applyLayoutProperties has created mBitmap, which
     * drawOffscreenCanvasToMainCanvas dereferences.
     */
    public final void tryDraw(Canvas canvas) {
        if (mDidInitializeSurfaces) {
            draw(canvas);
        }
    }

    /**
     * The snapshot is drawn first so the live bitmap fades in on top of it. Both are centred on
     * mPosition, and since the bitmaps are square, using the width for y gives the same offset.
     */
    public void draw(Canvas canvas) {
        if (mIsAnimatingToXXL && mAnimationBitmap != null) {
            // draw the animation bitmap if we are anim to XXL
            canvas.drawBitmap(mAnimationBitmap, mPosition.x - mAnimationBitmap.getWidth() * 0.5f, mPosition.y - mAnimationBitmap.getWidth() * 0.5f, mAnimationBitmapPaint);
        }

        drawOffscreenCanvasToMainCanvas(canvas);

        // reset immediate flag
        mIsImmediateRedrawRequested = false;
    }

    /**
     * Centres the bitmap on mPosition. A 120 px bitmap at (160, 160) is drawn with its top-left
     * corner at (100, 100).
     */
    private void drawOffscreenCanvasToMainCanvas(Canvas mainCanvas) {
        mainCanvas.drawBitmap(getBitmap(), mPosition.x - getBitmap().getWidth() * 0.5f, mPosition.y - getBitmap().getHeight() * 0.5f, mBitmapPaint);
    }

    // ----------------------------------------------
    //  WEARABLE API COMMUNICATION
    // ----------------------------------------------

    public void onBitsDataChanged(BitsDataUri dataUri, DataMap map) {
        // The base implementation only logs. Subclasses override it to react to data for
        // getSupportedDataPath.
        Log.d(TAG, String.format("onBitsDataChanged : %s %s", dataUri, map.toString()));
    }

    public void onSettingsChanged(BitsComplicationSettingsModel modelSettings) {
        // Logs only. The model passed in is not stored here.
        Log.d(TAG, String.format("onSettingsChanged : %s", modelSettings.getComplicationType().toString()));
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient lastConnectedGoogleApiClient) {

    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {

    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult result) {

    }


    // DATA API - PUT

    /**
     * Puts an int value into a data map at the given data path
     * @param dataUri
     * @param key
     * @param value
     * @param callback
     */
    public void putInt(BitsDataUri dataUri, BitsDataKey key, int value, ResultCallback<DataApi.DataItemResult> callback) {
        // Writes to the URI as given. The Local variant first adds the local node id to the path
        // through DataApiUtil.
        doPutInt(dataUri.toString(), key, value, callback);
    }

    public void putIntLocal(BitsDataUri dataUri, BitsDataKey key, int value, ResultCallback<DataApi.DataItemResult> callback) {
        String finalDataUri = DataApiUtil.addNodeIdToPath(getSharedWearableAPIHelper().getLocalNodeId(), dataUri.toString());
        doPutInt(finalDataUri, key, value, callback);
    }

    /**
     * Returns without calling the callback when there is no helper. Otherwise it wraps the single
     * value in a new DataMap under key.toString(), so each put sends a one-entry map.
     */
    private void doPutInt(String dataUri, BitsDataKey key, int value, ResultCallback<DataApi.DataItemResult> callback) {
        if (mSharedWearableAPIHelper == null) {
            return;
        }

        DataMap map = new DataMap();
        map.putInt(key.toString(), value);

        mSharedWearableAPIHelper.putDataMap(dataUri, map, callback);
    }

    public void putDataMap(BitsDataUri uri, BitsDataKey key, DataMap value, ResultCallback<DataApi.DataItemResult> callback) {
        doPutDataMap(uri.toString(), key, value, callback);
    }

    public void putDataMapLocal(BitsDataUri uri, BitsDataKey key, DataMap value, ResultCallback<DataApi.DataItemResult> callback) {
        String finalDataUri = DataApiUtil.addNodeIdToPath(getSharedWearableAPIHelper().getLocalNodeId(), uri.toString());
        doPutDataMap(finalDataUri, key, value, callback);
    }

    /**
     * Nests the given map under the key inside a fresh outer map.
     */
    private void doPutDataMap(String uri, BitsDataKey key, DataMap value, ResultCallback<DataApi.DataItemResult> callback) {
        if (mSharedWearableAPIHelper == null) {
            return;
        }

        DataMap map = new DataMap();
        map.putDataMap(key.toString(), value);

        mSharedWearableAPIHelper.putDataMap(uri, map, callback);
    }

    public void putString(BitsDataUri uri, BitsDataKey key, String value, ResultCallback<DataApi.DataItemResult> callback) {
        doPutString(uri.toString(), key, value, callback);
    }

    public void putStringLocal(BitsDataUri uri, BitsDataKey key, String value, ResultCallback<DataApi.DataItemResult> callback) {
        String finalDataUri = DataApiUtil.addNodeIdToPath(getSharedWearableAPIHelper().getLocalNodeId(), uri.toString());
        doPutString(finalDataUri, key, value, callback);
    }

    /**
     * Same shape as doPutInt, for one string value.
     */
    private void doPutString(String finalDataUri, BitsDataKey key, String value, ResultCallback<DataApi.DataItemResult> callback) {
        if (mSharedWearableAPIHelper == null) {
            return;
        }

        DataMap map = new DataMap();
        map.putString(key.toString(), value);

        mSharedWearableAPIHelper.putDataMap(finalDataUri, map, callback);
    }

    public void putStringArray(BitsDataUri uri, BitsDataKey key, ArrayList<String> value, ResultCallback<DataApi.DataItemResult> callback) {
        doPutStringArray(uri.toString(), key, value, callback);
    }

    public void putStringArrayLocal(BitsDataUri uri, BitsDataKey key, ArrayList<String> value, ResultCallback<DataApi.DataItemResult> callback) {
        String finalDataUri = DataApiUtil.addNodeIdToPath(getSharedWearableAPIHelper().getLocalNodeId(), uri.toString());
        doPutStringArray(finalDataUri, key, value, callback);
    }

    /**
     * Stores the list under the key with putStringArrayList. The other private put helpers share
     * the same null-helper early return.
     */
    private void doPutStringArray(String finalDataUri, BitsDataKey key, ArrayList<String> value, ResultCallback<DataApi.DataItemResult> callback) {
        if (mSharedWearableAPIHelper == null) {
            return;
        }

        DataMap map = new DataMap();
        map.putStringArrayList(key.toString(), value);

        mSharedWearableAPIHelper.putDataMap(finalDataUri, map, callback);
    }


    // -- END DATA API

    private float scale(float size, float value) {
        // Converts spec units to pixels: 18 on a 400 px surface gives 22.5.
        return (value / SPEC_SIZE) * size;
    }

    /**
     * Empty hook for subclasses. onWillRemoveFromLayout below is the matching removal hook.
     */
    public void onAddedToLayout() {

    }

    public void onWillRemoveFromLayout() {

    }

    /**
     * Notify the ComplicationRenderers that they can start loading their data API objects
     */
    public void onReadyForData() {

    }

    /**
     * Override to change base permissions required - inform the user these permissions are required via the settings
     * Use the companion version for mobile only code
     */
    public List<String> getRequiredWearablePermissions() {
        // Null means no wearable permissions are required.
        return null;
    }

    /**
     * Override to change base permissions required - inform the user these permissions are required via the settings
     */
    public List<String> getRequiredCompanionPermissions() {
        // Null means none. getCompanionPermissionRequestItem then returns null and
        // requestPermissions does nothing.
        return null;
    }

    /**
     * Override to change the permissions request item; by default it asks the phone for the
     * required companion permissions, or is null when there are none.
     */
    public PermissionRequestItem getCompanionPermissionRequestItem() {
        // Builds a fresh item on each call from the companion permission list. It is null when the
        // list is null or empty.
        List<String> permissions = getRequiredCompanionPermissions();
        if (permissions == null || permissions.isEmpty()) {
            return null;
        }
        PermissionRequestItem item = new PermissionRequestItem();
        item.getPermissions().addAll(permissions);
        return item;
    }

    /**
     * Asks the companion for the permissions asynchronously, and the listener stores the result in
     * the settings model. An empty result map leaves allPermissionsGranted true, which counts as
     * granted.
     */
    public void requestPermissions() {
        // Does nothing when there is no companion request item.
        if (getCompanionPermissionRequestItem() != null) {
            PermissionsRequest permissionsRequest = new PermissionsRequest();
            permissionsRequest.setContext(getContext());
            // Calls getCompanionPermissionRequestItem a second time, so the request holds a new
            // item rather than the one tested above.
            permissionsRequest.getRequestItems().add(getCompanionPermissionRequestItem());

            PermissionsRequestor requestor = new PermissionsRequestor(getContext());
            requestor.request(permissionsRequest, new PermissionsRequestor.PermissionRequestListener() {
                @Override
                public void onCompleted(PermissionsResponse permissionResponse) {
                    boolean allPermissionsGranted = true;

                    for (String key : permissionResponse.getCompanionPermissionResults().keySet()) {
                        // The map value is unboxed as a Boolean. One false entry is enough to
                        // deny.
                        if (!permissionResponse.getCompanionPermissionResults().get(key)) {
                            allPermissionsGranted = false;
                            break;
                        }
                    }

                    if (allPermissionsGranted) {
                        setHasPermission(true);
                        onReadyForData();
                    } else {
                        setHasPermission(false);
                    }
                }
            });
        }
    }

    /**
     * Draws the icon centred horizontally on the render surface, then three centred text lines
     * below it. This uses the scaled values from applyLayoutProperties, so it draws at zero size
     * before the first layout.
     */
    protected void drawNoPermissionXxlState(Canvas canvas, VectorDrawable icon, String permissionName) {
        icon.setBounds(0, 0, (int) mNoPermissionXxlIconWidth, (int)mNoPermissionXxlIconHeight);

        // draw the icon
        float iconX = mRenderSurfaceCenter.x - icon.getBounds().width() * 0.5f;
        float iconY = mRenderSurfaceCenter.y + mNoPermissionXxlIconYOffset - icon.getBounds().height() * 0.5f;

        canvas.save();
        canvas.translate(iconX, iconY);

        icon.draw(canvas);
        canvas.restore();

        // draw the text
        float fontMetricHeight = mNoPermissionXxlTextPaint.getTextSize();
        // The text size stands in for line height. On a 320 surface the icon is 30 px and iconY is
        // centre-47, so the first baseline is iconY+15+18+18, which is centre+4.
        float textY = iconY + icon.getBounds().height() * 0.5f + mNoPermissionXxlTextMargin * 3.0f + fontMetricHeight;

        String line1 = mNoPermissionXxlLine1;
        String line2 = String.format(mNoPermissionXxlLine2, permissionName);
        String line3 = mNoPermissionXxlLine3;

        canvas.drawText(line1, mRenderSurfaceCenter.x, textY, mNoPermissionXxlTextPaint);
        // Each later line is one text size plus one margin lower: 24 px on a 320 surface, so the
        // baselines are at centre+4, +28 and +52.
        canvas.drawText(line2, mRenderSurfaceCenter.x, textY + fontMetricHeight + mNoPermissionXxlTextMargin, mNoPermissionXxlTextPaint);
        canvas.drawText(line3, mRenderSurfaceCenter.x, textY + ( 2.0f * fontMetricHeight) + ( 2.0f * mNoPermissionXxlTextMargin), mNoPermissionXxlTextPaint);
    }

    /** Called when the current refresh mode has changed*/
    public void onWatchModeChanged(WatchMode watchMode) {
        // Only records the mode. Subclasses override this to react and read it back through
        // getCurrentWatchMode.
        mCurrentWatchMode = watchMode;
    }

    /**
     * Returns the last watch mode that was set
     */
    public WatchMode getCurrentWatchMode() {
        return mCurrentWatchMode;
    }

    /** Called when the 24 hour format changes */
    public void on24HourFormatChanged(boolean is24hourFormat) {
        // Overwrites the value the constructor took from the platform.
        mIs24HourFormat = is24hourFormat;
    }

    /**
     * Returns the last 24 hour format state
     */
    public boolean is24HourFormat() {
        return mIs24HourFormat;
    }

    /** Called when the time changes. Either ambient or interactive*/
    public void onTimeChanged(WatchFaceTime currentTime, WatchFaceTime nextTime) {}

    public void setBaseDisplaySurfaceSize(float displaySurfaceSize) {
        // Only stores the size. Margins and scaled values pick it up on the next
        // applyLayoutProperties that changes the diameter.
        this.mDisplaySurfaceSize = displaySurfaceSize;
    }

    public void setAlpha(float alpha) {
        // Clamps to the range 0 to 1, then maps to 0 to 255 by truncating: 0.5 gives 127, and 1.7
        // gives 255.
        if (alpha < 0.0f) {
            alpha = 0.0f;
        } else if (alpha > 1.0f) {
            alpha = 1.0f;
        }

        // The background gets the clamped 0-to-1 value, while the live bitmap paint gets the
        // 0-to-255 value.
        mComplicationBackgroundRenderer.setAlpha(alpha);

        mBitmapPaint.setAlpha((int) (255.0f * alpha));
    }

    @Override
    public int compareTo(@NonNull ComplicationRenderer another) {
        // Ascending by order: a renderer with order 1 sorts before one with order 3.
        return getOrder() - another.getOrder();
    }
}
