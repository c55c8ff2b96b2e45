package com.lanvavik.watchfaces.bits.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.animation.Interpolator;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.permissions.PermissionRequestItem;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequest;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequestor;
import com.lanvavik.clockwise.wearable.permissions.PermissionsResponse;
import com.lanvavik.watchfaces.bits.common.background.BitsBackgroundRenderer;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModelChangeListener;
import com.lanvavik.watchfaces.bits.common.renderers.BitsComplicationRendererMaker;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationLayoutSize;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.ExtendedTapComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.TimeComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entities and logic related to the layout of complications of various data types and updates based on the
 * setting configurations.
 */
public class ComplicationLayoutManager implements BitsSettingsModelChangeListener {
    private static final String TAG = ComplicationLayoutManager.class.getSimpleName();

    // Time before a tapped complication animates back to the normal layout
    private static final long TAP_ANIMATION_TIMEOUT = 3000L;

    private static final long DEEP_TAP_TIMEOUT = 3000L;

    // The specs gave everything in a different unit (dp, pt, multiplier) of a '320' unit
    // x/y is the origin/position of the 'center' of the circle.
    // These arrays list out the different default sizes (width=height) for that count in the specs
    private static final float SPEC_SIZE = 320.0F;

    // Index in each array is the complication count - 1
    private static final float[] SIZES_ROUND = {300, 145, 134, 118, 104, 94, 94};
    /**
     * All four spec tables have seven rows, so layouts exist for one to seven complications. The
     * sizes and positions for a count must share the same row index.
     */
    private static final float[] SIZES_SQUARE = {320, 155, 155, 155, 127, 100, 100};

    // Each inner array lists the complication centers for that complication count
    private static final float[][][] POSITIONS_ROUND =
            {
                    {{160, 160}},
                    {{82, 160},                         {238, 160}},
                    {{160, 77},            {232, 202},              {88, 202}},
                    {{160, 69},  {251, 160},            {160, 251},{69,  160}},
                    {{160, 62},  {253, 130},  {217, 239},             {103, 239},  {67, 130}},
                    {{160, 57},  {249, 108},  {249, 212},  {160, 263},{71,  212},  {71,  108}},
                    {{160, 160}, {160, 57},   {249, 108},  {249, 212},{160, 263},  {71,  212},  {71, 108}},
            };

    /**
     * Row n - 1 holds n centers in spec units. In the seven-complication rows and in the
     * five-complication square row, index 0 is the face center (160, 160).
     */
    private static final float[][][] POSITIONS_SQUARE =
            {
                    {{160, 160}},
                    {{77, 160},                         {242, 160}},
                    {{160, 77},            {242, 220},               {78, 220}},
                    {{243, 78},  {243, 243},            {78, 243},  {78, 78}},
                    {{160, 160}, {256, 64},   {256, 256},             {64, 256},   {64, 64}},
                    {{160, 50},  {254, 105},  {254, 215},  {160, 270},{67, 215},   {67, 105}},
                    {{160, 160}, {160, 50},   {254, 105},  {254, 215},{160, 270},  {67, 215},  {67, 105}},
            };

    /**
     * The enlarged complication's diameter in 320 spec units; it is scaled by the shorter surface
     * side.
     */
    private static final float XXL_DIAMETER = 206.0F;

    // Duration of the tap animation in milliseconds
    private static final int TAP_ANIMATION_DURATION = 700;

    private BitsRendererPlatform mRendererPlatform = null;

    // The timestamp when a complication count change occurred
    private long mLastComplicationCountChangeTimeNanos = 0;

    // The time complication is created by the layout itself and added to the complication renderers.
    private TimeComplicationRenderer mTimeComplicationRenderer = null;

    /**
     * Flag indicating if permissions were already checked once. After that, permissions are only checked again
     * when new renderers are activated by a 'layout' call.
     */
    private boolean mCheckedPermissions = false;

    /** Model of external settings changes; used for positioning body layout of complications. */
    private BitsSettingsModel mSettings = null;

    /** Collection of all complication renderers mapped to one or more complication slots. */
    private List<ComplicationRenderer> mComplicationRenderers = new ArrayList<>(7);

    /** Background Renderer management. */
    private BitsBackgroundRenderer mBitsBackgroundRenderer = new BitsBackgroundRenderer();

    private BitsComplicationRendererMaker mComplicationRendererMaker;

    // Surface size
    private PointF mSurfaceSize = new PointF(0, 0);

    // Used to avoid unnecessary allocations
    private PointF mTempPositionPoint = new PointF(0,0);

    private boolean mIsReadyToDraw = false;

    // True if rendered on a round device
    private boolean mIsRound;

    // Tap animation
    private ValueAnimator mTapAnimation = new ValueAnimator();
    private Timer mTapAnimationTimeoutTimer = new Timer();
    private TimerTask mTapAnimationTimeoutTimerTask;
    private Handler mHandler;
    /**
     * -1 means nothing is enlarged; any other value indexes the sorted active list.
     */
    private int mTapIndex = -1; // Index of the tapped complication, or -1 if none

    // Values recalculated by generateSpecs()
    private float[] mSizes;
    private float[][][] mPositions;

    private EduardoInterpolator mEduardoInterpolator = new EduardoInterpolator();

    /** Tracks the currently active watch mode. */
    private WatchMode mCurrentWatchMode = WatchMode.INTERACTIVE;

    /** Listens for changes to complication settings for positioning relative to one another and other layout entities. */
    public ComplicationLayoutManager(BitsSettingsModel sharedSettingsModel, BitsComplicationRendererMaker complicationRendererMaker) {
        mComplicationRendererMaker = complicationRendererMaker;

        // Listen for layout changes to configuration settings.
        sharedSettingsModel.setSettingsChangeListener(this);
        mSettings = sharedSettingsModel;

        // Cache handler
        mHandler = new Handler();
    }

    /** Set layout's {@link BitsRendererPlatform} for coordinated triggers and complication resources. */
    public void setRendererPlatform(BitsRendererPlatform rendererPlatform) {
        mRendererPlatform = rendererPlatform;
    }

    /** @return true if background bitmap is drawn and layout calculations complete. */
    public boolean isReadyToDraw() {
        return mIsReadyToDraw;
    }

    /** Centralized logic for getting active complication renderers to maintain sort. */
    public List<ComplicationRenderer> getActiveComplicationRenderers() {
        List<ComplicationRenderer> activeRenderers = new ArrayList<>();

        for (ComplicationRenderer renderer : mComplicationRenderers) {
            if (renderer.isActive()) {
                activeRenderers.add(renderer);
            }
        }

        // Order the ActiveComplicationList by mOrder values for each model (which are local variables inside of the ComplicationRenderer)
        if(mSettings != null) {
            // Orders are refreshed on every renderer, inactive ones too, before sorting. Renderers
            // without a settings model take the TIME order. The sorted index becomes the slot
            // index used for positions and mTapIndex.
            for (ComplicationRenderer renderer : mComplicationRenderers) {
                if(renderer.getSettingsModel() != null) {
                    renderer.setOrder(mSettings.getComplicationOrder(renderer.getSettingsModel().getComplicationType()));
                } else {
                    renderer.setOrder(mSettings.getComplicationOrder(ComplicationType.TIME));
                }
            }
        }

        Collections.sort(activeRenderers);

        return activeRenderers;
    }

    public BitsBackgroundRenderer getBitsBackgroundRenderer() {
        return mBitsBackgroundRenderer;
    }

    /**
     * Maps complication slots (1 - 6) to size categories (XXL - XS).  Used to tightly manage circle diameters
     * for various complication data types.
     */
    public static ComplicationLayoutSize getComplicationSize(int complicationCount, boolean isRound) {
        ComplicationLayoutSize compSize;

        // One complication is FULL on both shapes. Counts outside 1-5, including 0 and more than
        // 7, fall to XS.
        if (complicationCount == 1) {
            compSize = ComplicationLayoutSize.FULL;
        } else {
            if (isRound) {
                switch (complicationCount) {
                    case 2:
                        compSize = ComplicationLayoutSize.XL;
                        break;
                    case 3:
                        compSize = ComplicationLayoutSize.L;
                        break;
                    case 4:
                        compSize = ComplicationLayoutSize.M;
                        break;
                    case 5:
                        compSize = ComplicationLayoutSize.S;
                        break;
                    default: // 6, 7 included
                        compSize = ComplicationLayoutSize.XS;
                        break;

                }
            } else { // Square
                switch (complicationCount) {
                    case 2:
                    case 3:
                    case 4:
                        compSize = ComplicationLayoutSize.XL;
                        break;
                    case 5:
                        compSize = ComplicationLayoutSize.L;
                        break;
                    default: // 6, 7 included
                        compSize = ComplicationLayoutSize.XS;
                        break;
                }
            }
        }

        return compSize;
    }

    public BitsSettingsModel getSettings() {
        return mSettings;
    }

    /**
     * This requires mTimeComplicationRenderer, which the first layoutRenderers call creates. Each
     * renderer is matched to a new model by equals and given that instance.
     */
    public void setSettingsModel(BitsSettingsModel newSettingsModel) {
        // The settings model has been changed (e.g. the order of the components changed)
        mSettings = newSettingsModel;

        // Propagate settings change to each component renderer
        mTimeComplicationRenderer.onSettingsChanged(newSettingsModel);

        for (ComplicationRenderer settingsRenderer : mComplicationRenderers) {
            for (BitsComplicationSettingsModel complicationSettingsModel : mSettings.getComplicationSettingsModels()) {
                if (complicationSettingsModel.equals(settingsRenderer.getSettingsModel())) {
                    settingsRenderer.setSettings(complicationSettingsModel);
                    settingsRenderer.onSettingsChanged(complicationSettingsModel);
                    break;
                }
            }
        }

        // Re-layout the renderers based on the new settings.
        layoutRenderers();
    }

    /** If surface size or shape is different, set layout properties and complete layout logic. */
    public void setLayoutProperties(boolean isRound, float surfaceSizeX, float surfaceSizeY) {
        PointF oldSurfaceSize = new PointF(mSurfaceSize.x, mSurfaceSize.y);
        boolean oldIsRound = mIsRound;

        mSurfaceSize = new PointF(surfaceSizeX, surfaceSizeY);
        mIsRound = isRound;

        // Specs and layout are rebuilt only when size or shape differs from the previous call.
        // Repeating the same values does nothing.
        if (!oldSurfaceSize.equals(surfaceSizeX, surfaceSizeY) || mIsRound != oldIsRound) {
            generateSpecs();
            layoutRenderers();
        }
    }

    /**
     * Populates best fit spec values based on current shape and surface size.
     * Values are translated based on the ratio device:spec (e.g. 320 vs 160)
     */
    private void generateSpecs() {
        float[] specSizes = mIsRound ? SIZES_ROUND : SIZES_SQUARE;
        float[][][] specPositions = mIsRound ? POSITIONS_ROUND : POSITIONS_SQUARE;

        mSizes = new float[specSizes.length];
        mPositions = new float[specPositions.length][][];

        float minSize = Math.min(mSurfaceSize.x, mSurfaceSize.y);

        // All sizes just need to scale based on base/min size
        for (int i = 0; i < specSizes.length; i++) {
            // Sizes scale by the shorter side, and positions scale by each axis separately.
            // Example on a 400x400 round face with three complications: the diameter is 118 / 320
            // * 400 = 147.5, and the top center (160, 77) becomes (200, 96.25).
            mSizes[i] = (specSizes[i] / SPEC_SIZE) * minSize;
        }

        // All magic numbers are based on ratio to (spec) surface size
        for (int i = 0; i < specPositions.length; i++) {
            mPositions[i] = new float[specPositions[i].length][];

            for (int j = 0; j < specPositions[i].length; j++) {
                mPositions[i][j] = new float[]{
                        (specPositions[i][j][0] / SPEC_SIZE) * mSurfaceSize.x,
                        (specPositions[i][j][1] / SPEC_SIZE) * mSurfaceSize.y
                };
            }
        }
    }

    @Override
    public void onComplicationCountChanged(int newComplicationCount) {
        layoutRenderers();
    }

    /** Redistribute all complications and invalidate associated data */
    private void layoutRenderers() {
        // A running tap animation works on the old positions, so it is cancelled and the tap index
        // cleared before any renderer moves.
        if (mTapAnimation != null && mTapAnimation.isRunning()) {
            mTapAnimation.cancel();
        }
        mTapIndex = -1;


        final int activeCountBefore = getCurrentComplicationCount();

        // Create the time complication.
        if (mTimeComplicationRenderer == null) {
            // The time renderer is made only once. It is always active and gets onReadyForData at
            // once, without a permission check.
            BitsComplicationSettingsModel timeSettingsModel = new BitsComplicationSettingsModel(ComplicationType.TIME);
            mTimeComplicationRenderer = (TimeComplicationRenderer) mComplicationRendererMaker.makeRenderer(timeSettingsModel);

            mTimeComplicationRenderer.setIsActive(true);
            mTimeComplicationRenderer.setSettings(mSettings);

            mComplicationRenderers.add(mTimeComplicationRenderer);

            mTimeComplicationRenderer.onAddedToLayout();
            mTimeComplicationRenderer.onReadyForData();
        }

        BitsStyle style = mSettings.createStyleFromStyleSettings();
        mBitsBackgroundRenderer.setStyle(style);

        // Remove any renderers that are no longer enabled.
        List<ComplicationRenderer> renderersToDeactivate = new ArrayList<>();
        for (ComplicationRenderer currentRenderer : mComplicationRenderers) {

            // Skip null model renderers; these are app specific renderers that won't be configurable
            // from within the WFL Settings Activity.
            if (currentRenderer.getSettingsModel() == null) {
                continue;
            }

            // Renderers whose model is no longer listed are deactivated, and so are those whose
            // listed model is disabled. Models are matched with equals.
            if (!mSettings.getComplicationSettingsModels().contains(currentRenderer.getSettingsModel())) {
                renderersToDeactivate.add(currentRenderer);
                continue;
            }

            for (BitsComplicationSettingsModel complicationSettingsModel : mSettings.getComplicationSettingsModels()) {
                if (complicationSettingsModel.equals(currentRenderer.getSettingsModel())) {
                    if (!complicationSettingsModel.isEnabled()) {
                        renderersToDeactivate.add(currentRenderer);
                        break;
                    }
                }
            }
        }

        // Deactivated renderers stay in mComplicationRenderers, so re-enabling a complication
        // reuses the same renderer. Only active ones get onWillRemoveFromLayout, so no renderer
        // receives it twice in a row.
        for (ComplicationRenderer rendererToRemove : renderersToDeactivate) {
            if (rendererToRemove.isActive()) {
                rendererToRemove.setIsActive(false);
                rendererToRemove.onWillRemoveFromLayout();
            }
        }

        // Create/activate renderers for complications that are enabled.
        List<ComplicationRenderer> renderersToActivate = new ArrayList<>();
        for (BitsComplicationSettingsModel complicationSettings : mSettings.getComplicationSettingsModels()) {
            if (complicationSettings.isEnabled()) {
                // Search for matching renderer
                ComplicationRenderer matchingRenderer = null;
                for (ComplicationRenderer activeRenderer : mComplicationRenderers) {

                    // Skip null model renderers; these are app specific renderers that won't be configurable
                    // from within the WFL Settings Activity.
                    if (activeRenderer.getSettingsModel() == null) {
                        continue;
                    }

                    if (activeRenderer.getSettingsModel().equals(complicationSettings)) {
                        matchingRenderer = activeRenderer;
                        break;
                    }
                }

                // If no matching renderer was found, create it.
                if (matchingRenderer == null) {
                    matchingRenderer = mComplicationRendererMaker.makeRenderer(complicationSettings);
                    mComplicationRenderers.add(matchingRenderer);
                }

                // It's possible the renderer exists but is inactive, so only add the inactive ones to the renderersToActivate list.
                if (!matchingRenderer.isActive()) {
                    renderersToActivate.add(matchingRenderer);
                }
            }
        }

        // Activate renderers with complications that have been enabled since the last layout.
        for (ComplicationRenderer rendererToActivate : renderersToActivate) {
            rendererToActivate.setIsActive(true);
            rendererToActivate.onAddedToLayout();

            // Renderers that require no permissions are granted permission and ready for data right away.
            if ((rendererToActivate.getRequiredCompanionPermissions() == null || rendererToActivate.getRequiredCompanionPermissions().size() == 0) &&
                    (rendererToActivate.getRequiredWearablePermissions() == null || rendererToActivate.getRequiredWearablePermissions().size() == 0)) {
                rendererToActivate.setHasPermission(true);
                dispatchOnReadyForData(Arrays.asList(rendererToActivate));
            }
        }

        // This runs after both deactivation and activation, so count, size and positions reflect
        // the final active set.
        layoutActiveRenderers(style);

        final int activeCountAfter = getCurrentComplicationCount();

        // A before-count of zero is the first layout and does not count as a change, so no update
        // grace period starts on startup.
        if (activeCountBefore != 0 && activeCountBefore != activeCountAfter) {
            mLastComplicationCountChangeTimeNanos = System.nanoTime();
        }

        // Permissions are requested on the first layout and afterwards only when a renderer was
        // newly activated. The request covers every renderer, active or not.
        if (!mCheckedPermissions || renderersToActivate.size() > 0) {
            mCheckedPermissions = true;
            updatePermissionsState();
        }
    }

    /**
     * Checks whether a complication count change happened and its grace period has passed.
     *
     * @param complicationChangeGracePeriodMillis
     *         Num millis to wait - essentially amount of time to display an 'update' animation.
     * @return true once the grace period after the last count change has passed; the change is then cleared.
     */
    public boolean didComplicationCountChange(long complicationChangeGracePeriodMillis) {
        boolean result = false;

        // Zero means no count change is pending. The timestamp is reset once reported, so each
        // change is reported at most once.
        if (mLastComplicationCountChangeTimeNanos != 0L) {
            long currentTime = System.nanoTime();
            // The difference is last minus now, which is negative for a past change, so its
            // absolute value is compared. Example: a change logged 1.5 s ago gives -1500 ms; with
            // a 1000 ms grace period, 1500 > 1000, so this returns true and clears the timestamp.
            long deltaTimeMillis = (mLastComplicationCountChangeTimeNanos - currentTime) / 1000L / 1000L;

            if (Math.abs(deltaTimeMillis) > complicationChangeGracePeriodMillis) {
                mLastComplicationCountChangeTimeNanos = 0L;
                result = true;
            }
        }

        return result;
    }


    /** @return integer version of how many active complications are being displayed. */
    public int getCurrentComplicationCount() {
        return getActiveComplicationRenderers().size();
    }

    public void updatePermissionsState() {
        Context context = mRendererPlatform.getResourceContext(null);

        PermissionsRequest request = new PermissionsRequest();
        request.setContext(context);
        // The request is silent, with one item per required permission, and inactive renderers are
        // included. If nothing is required, no request is sent and no onReadyForData follows.
        request.setRequestSilently(true);

        final List<ComplicationRenderer> renderersRequiringPermissions = new ArrayList<>();
        for (ComplicationRenderer renderer : mComplicationRenderers) {
            if (renderer.getRequiredWearablePermissions() != null) {
                for (String permission : renderer.getRequiredWearablePermissions()) {
                    PermissionRequestItem wearableRequestItem = new PermissionRequestItem();
                    wearableRequestItem.setIsWearable(true);
                    wearableRequestItem.getPermissions().add(permission);
                    request.getRequestItems().add(wearableRequestItem);

                    if (!renderersRequiringPermissions.contains(renderer)) {
                        renderersRequiringPermissions.add(renderer);
                    }
                }
            }

            if (renderer.getRequiredCompanionPermissions() != null) {
                for (String permission : renderer.getRequiredCompanionPermissions()) {
                    PermissionRequestItem companionRequestItem = new PermissionRequestItem();
                    companionRequestItem.setIsWearable(false);
                    companionRequestItem.getPermissions().add(permission);
                    request.getRequestItems().add(companionRequestItem);

                    if (!renderersRequiringPermissions.contains(renderer)) {
                        renderersRequiringPermissions.add(renderer);
                    }
                }
            }
        }

        if (request.getRequestItems().size() > 0) {
            PermissionsRequestor permissionAuthHandler = new PermissionsRequestor(context);
            permissionAuthHandler.request(request, new PermissionsRequestor.PermissionRequestListener() {
                @Override
                public void onCompleted(PermissionsResponse permissionResponse) {
                    // Results are applied before onReadyForData, so only renderers that hold
                    // permission are told to fetch data.
                    dispatchPermissionResultsToRenderers(renderersRequiringPermissions, permissionResponse.getWearablePermissionResults(),
                            permissionResponse.getCompanionPermissionResults());

                    dispatchOnReadyForData(renderersRequiringPermissions);
                }
            });
        }
    }

    private void checkWearablePermissions(final ComplicationRenderer renderer) {
        if (renderer.getRequiredWearablePermissions().size() > 0) {
            Context context = mRendererPlatform.getResourceContext(null);

            final PermissionsRequest request = new PermissionsRequest();

            // Only the first required wearable permission is requested.
            PermissionRequestItem wearableRequestItem = new PermissionRequestItem();
            wearableRequestItem.setIsWearable(true);
            wearableRequestItem.getPermissions().add(renderer.getRequiredWearablePermissions().get(0));
            request.getRequestItems().add(wearableRequestItem);

            PermissionsRequestor permissionAuthHandler = new PermissionsRequestor(context);
            permissionAuthHandler.request(request, new PermissionsRequestor.PermissionRequestListener() {
                @Override
                public void onCompleted(PermissionsResponse permissionResponse) {
                    dispatchPermissionResultsToRenderers(Arrays.asList(renderer), permissionResponse.getWearablePermissionResults(),
                            permissionResponse.getCompanionPermissionResults());

                    dispatchOnReadyForData(Arrays.asList(renderer));
                }
            });
        }
    }

    /**
     * The tapped renderer's item is added first so it leads the request. Other renderers still
     * lacking companion permission are bundled in, using each renderer's own request item.
     */
    private void checkCompanionPermissions(final ComplicationRenderer firstRenderer) {
        Context context = mRendererPlatform.getResourceContext(null);

        PermissionsRequest request = new PermissionsRequest();
        request.setContext(context);

        // Create a list so we can capture the renderers that took part in the request.
        final List<ComplicationRenderer> renderersRequiringPermissions = new ArrayList<>();

        // Ordered list: first add the tapped renderer's permission request
        if (!firstRenderer.hasPermission() &&
                firstRenderer.getRequiredCompanionPermissions() != null &&
                firstRenderer.getRequiredCompanionPermissions().size() > 0 &&
                firstRenderer.getCompanionPermissionRequestItem() != null) {
            request.getRequestItems().add(firstRenderer.getCompanionPermissionRequestItem());
            renderersRequiringPermissions.add(firstRenderer);
        }

        for (ComplicationRenderer renderer : mComplicationRenderers) {
            // We already added the tapped renderer's permissions
            if (renderer == firstRenderer) {
                continue;
            }

            // Only companion permissions are requested here.
            if (!renderer.hasPermission() && renderer.getRequiredCompanionPermissions() != null &&
                    renderer.getRequiredCompanionPermissions().size() > 0 &&
                    renderer.getCompanionPermissionRequestItem() != null) {
                request.getRequestItems().add(renderer.getCompanionPermissionRequestItem());
                renderersRequiringPermissions.add(renderer);
            }
        }

        if (request.getRequestItems().size() > 0) {
            PermissionsRequestor permissionAuthHandler = new PermissionsRequestor(context);
            permissionAuthHandler.request(request, new PermissionsRequestor.PermissionRequestListener() {
                @Override
                public void onCompleted(PermissionsResponse permissionResponse) {
                    dispatchPermissionResultsToRenderers(renderersRequiringPermissions, permissionResponse.getWearablePermissionResults(),
                            permissionResponse.getCompanionPermissionResults());

                    dispatchOnReadyForData(renderersRequiringPermissions);
                }
            });
        }
    }

    private void dispatchPermissionResultsToRenderers(List<ComplicationRenderer> renderers, HashMap<String, Boolean> wearablePermissionResults, HashMap<String, Boolean> companionPermissionResults) {
        for (ComplicationRenderer renderer : renderers) {
            boolean hasPermission = true;

            if (renderer.getRequiredWearablePermissions() != null) {
                for (String requiredPermission : renderer.getRequiredWearablePermissions()) {
                    // A permission missing from the result map counts as granted; only an explicit
                    // false denies it. A wearable denial skips the companion check.
                    if (wearablePermissionResults.containsKey(requiredPermission) &&
                            !wearablePermissionResults.get(requiredPermission)) {
                        hasPermission = false;
                        break;
                    }
                }
            }

            if (hasPermission && renderer.getRequiredCompanionPermissions() != null) {
                for (String requiredPermission : renderer.getRequiredCompanionPermissions()) {
                    if (companionPermissionResults.containsKey(requiredPermission) &&
                            !companionPermissionResults.get(requiredPermission)) {
                        hasPermission = false;
                        break;
                    }
                }
            }

            renderer.setHasPermission(hasPermission);
        }

        // This runs once per batch, after every renderer's permission flag has been updated.
        mRendererPlatform.pushSettingsModelToDataLayer();
    }

    private void dispatchOnReadyForData(final List<ComplicationRenderer> renderers) {
        // The runnable is posted to the handler of the constructing thread. The active flag is
        // read when it runs, so a renderer deactivated in the meantime gets no onReadyForData.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ComplicationRenderer renderer : renderers) {
                    if (renderer.isActive() && renderer.hasPermission()) {
                        renderer.onReadyForData();
                    }
                }
            }
        });
    }

    /** Applies renderer-agnostic properties to {@link ComplicationRenderer}: its circle diameter, position and the number of complication slots. */
    private void layoutActiveRenderers(BitsStyle style) {
        List<ComplicationRenderer> activeRenderers = getActiveComplicationRenderers();
        int count = activeRenderers.size();
        float circleDiameter = getCircleDiameter(count);
        ComplicationLayoutSize complicationSize = getComplicationSize(count, isRound());

        float displaySurfaceSize = Math.min(mSurfaceSize.x, mSurfaceSize.y);

        for (int i = 0; i < activeRenderers.size(); i++) {
            PointF circleCenter = getCirclePosition(count, i);
            ComplicationRenderer renderer = activeRenderers.get(i);

            renderer.setStyle(style);
            renderer.setPosition(circleCenter);
            renderer.setBaseDisplaySurfaceSize(displaySurfaceSize);
            // Every active renderer gets the same diameter and size category for this count. Alpha
            // is reset to 1 to undo a tap fade.
            renderer.applyLayoutProperties(circleDiameter, displaySurfaceSize, count, complicationSize);
            renderer.setAlpha(1f);

        }

        getBitsBackgroundRenderer().onLayoutChanged(activeRenderers, mSurfaceSize);
        getBitsBackgroundRenderer().setAlpha(1f);
        mIsReadyToDraw = true;
    }

    // Gets a diameter value using the spec, given the number of complications being displayed. Internal count should be 0-6 (version of 1-7) corresponding to 7 sizes.
    private float getCircleDiameter(int count) {
        // Counts are 1-based and the decrement turns them into array indices. Out-of-range counts
        // are clamped: 0 or less uses the single-complication size, more than 7 uses the
        // seven-complication size.
        if (--count < 0) {
            count = 0;
        } else if (count >= mSizes.length) {
            count = mSizes.length - 1;
        }

        return mSizes[count];
    }

    // Gets a center point using the spec, given the number of complications being displayed and the internal index of the renderer.
    // Internal count should be 0-6 (version of 1-7) corresponding to 7 locations.
    private PointF getCirclePosition(int count, int index) {
        // Count is clamped as in getCircleDiameter. An index outside the chosen row falls back to
        // that row's first center.
        if (--count < 0) {
            count = 0;
        } else if (count >= mPositions.length) {
            count = mPositions.length - 1;
        }

        if (index < 0 || index >= mPositions[count].length) {
            index = 0;
        }

        // The same point object is returned on every call, so its values are replaced by the next
        // call. A caller that keeps it must copy it before calling again.
        mTempPositionPoint.set(mPositions[count][index][0], mPositions[count][index][1]);

        return mTempPositionPoint;
    }

    /** @return true if on a round device. */
    public boolean isRound() {
        return mIsRound;
    }

    /** Notifies active renderers of their removal, clears all renderers and stops the tap timer. */
    public void onDestroy() {
        // Apply complication removal callback
        for (ComplicationRenderer renderer : getActiveComplicationRenderers()) {
            renderer.onWillRemoveFromLayout();
        }

        // Inactive renderers already got onWillRemoveFromLayout when they were deactivated, so
        // only active ones are notified before the list is cleared.
        mComplicationRenderers.clear();
        mTapAnimationTimeoutTimer.cancel();
    }

    /**
     * Delegates tap event to concrete {@link ComplicationRenderer}.
     * @return the complication that the tap was targeted at. Returns null of no complication tapped.
     */
    public ComplicationRenderer handleTap(int eventX, int eventY) {
        ComplicationRenderer tappedRenderer = null;

        // Ignore Tap events that occur mid-animation
        if (!mTapAnimation.isRunning()) {
            int count = getActiveComplicationRenderers().size();

            if (count == 1) {
                return tappedRenderer; // We don't handle tap events for the full-screen, interactive mode without menus
            }

            // First tap enlarges the tapped complication
            if (mTapIndex == -1) {
                // Did tap a complication?
                for (int i = 0; i < count; i++) {
                    PointF centerPoint = getCirclePosition(count, i);
                    // Squared distances are compared, so no square root is needed. A point exactly
                    // on the edge is a miss, and overlapping circles go to the lower index.
                    double dist = Math.pow(eventX - centerPoint.x, 2) + Math.pow(eventY - centerPoint.y, 2);

                    if (dist < Math.pow(getCircleDiameter(count) / 2, 2)) {
                        mTapIndex = i;
                        tappedRenderer = getActiveComplicationRenderers().get(mTapIndex);

                        // Check permissions
                        if (!tappedRenderer.hasPermission()) {
                            // Check wearable permissions first
                            if (tappedRenderer.getRequiredWearablePermissions() != null && tappedRenderer.getRequiredWearablePermissions().size() > 0) {
                                checkWearablePermissions(tappedRenderer);
                            } else if (tappedRenderer.getRequiredCompanionPermissions() != null && tappedRenderer.getRequiredCompanionPermissions().size() > 0) {
                                checkCompanionPermissions(tappedRenderer);
                            }
                            // Without permission the tap only starts the request, and the index is
                            // cleared so the complication does not enlarge.
                            mTapIndex = -1;
                        // Was tapped with permission
                        } else {
                            animateToDetailView();
                        }

                        break;
                    }
                }

            // A complication is already enlarged. Handle extended tap, or animate back if extended tap not possible/not extended tap renderer.
            } else {
                List<ComplicationRenderer> renderers = getActiveComplicationRenderers();

                // Dispatch the tap index for 'deep tapping'; if we get it, then we don't clear the tap index
                if (mTapIndex >= 0 && mTapIndex < renderers.size()) {

                    if (renderers.get(mTapIndex) instanceof ExtendedTapComplicationRenderer) {
                        ExtendedTapComplicationRenderer extendedRenderer = (ExtendedTapComplicationRenderer) renderers.get(mTapIndex);
                        // The hit test uses the renderer's current position and diameter, that is
                        // its enlarged circle, not its spec slot.
                        double dist = Math.pow(eventX - extendedRenderer.getPosition().x, 2) + Math.pow(eventY - extendedRenderer.getPosition().y, 2);

                        if (dist < Math.pow((extendedRenderer.getDiameterPixels() * 0.5f), 2)) {
                            extendedRenderer.handleExtendedTap(eventX, eventY, mExtendedTapAnimatorListener);

                            // A deep tap restarts the collapse timeout from this tap, so the
                            // enlarged view stays for another TAP_ANIMATION_TIMEOUT.
                            if (mTapAnimationTimeoutTimerTask != null) {
                                mTapAnimationTimeoutTimerTask.cancel();
                            }

                            mTapAnimationTimeoutTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // The task runs on the Timer's own thread. Posting moves the
                                    // collapse onto the handler thread, where the animator state
                                    // is checked again.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Make sure we're not animating
                                            if (!mTapAnimation.isRunning()) {
                                                if (mTapIndex != -1) {
                                                    runTapAnimation(false);
                                                }
                                            }
                                        }
                                    });
                                }
                            };

                            mTapAnimationTimeoutTimer.schedule(mTapAnimationTimeoutTimerTask, TAP_ANIMATION_TIMEOUT);

                            return tappedRenderer;
                        }
                    }

                    // Any tap that is not a deep tap on the enlarged complication collapses it.
                    animateFromDetailsView();
                }
            }
        }
        return tappedRenderer;
    }

    private void animateToDetailView() {
        runTapAnimation(true);

        // The timeout fires on the Timer thread and posts back to the handler. It collapses only
        // if no animation is running and a complication is still enlarged by then.
        mTapAnimationTimeoutTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Make sure we're not animating
                        if (!mTapAnimation.isRunning()) {
                            if (mTapIndex != -1) {
                                runTapAnimation(false);
                            }
                        }
                    }
                });
            }
        };

        mTapAnimationTimeoutTimer.schedule(mTapAnimationTimeoutTimerTask, TAP_ANIMATION_TIMEOUT);
    }

    private void animateFromDetailsView() {
        if (mTapAnimationTimeoutTimerTask != null) {
            mTapAnimationTimeoutTimerTask.cancel();
        }

        runTapAnimation(false);

    }


    //
    // Easing Functions
    //

    // Cubic ease-in-out
    public class EduardoInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Cubic ease-in-out built from two halves: 0.25 gives 0.0625, 0.5 gives 0.5 and 0.75
            // gives 0.9375. The curve is symmetric about 0.5.
            float output = 0;

            float k = 0.5f;

            output = input / (0.5f);
            if (output < 1) {
                return k * output * output * output;
            }
            output = output - 2;
            return k * (output * output * output + 2);

        }
    }

    /**
     * The ValueAnimator has values [0.0 - 1.0].  The complication renderers only move within [0.2 - 0.8] of
     * that range, while the background uses the full range.
     *
     */
    private void runTapAnimation(final boolean toFullScreen) {
        final List<ComplicationRenderer> activeRenderers = getActiveComplicationRenderers();
        if (mTapIndex >= 0 && mTapIndex < activeRenderers.size()) {
            final ComplicationRenderer tappedRenderer = activeRenderers.get(mTapIndex);

            // A new animator is built for every run, so listeners from an earlier run never fire
            // for this one.
            mTapAnimation = ValueAnimator.ofFloat(0f, 1f);
            mTapAnimation.setInterpolator(mEduardoInterpolator);
            mTapAnimation.setDuration(TAP_ANIMATION_DURATION);

            mTapAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mRendererPlatform.onAnimationStarted();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Every renderer's and the background's tap animation is ended, then the
                    // earlier onAnimationStarted call to the platform is balanced.
                    for (ComplicationRenderer renderer : activeRenderers) {
                        renderer.endTapAnimation();
                    }

                    getBitsBackgroundRenderer().endTapAnimation();

                    mRendererPlatform.onAnimationEnded();

                    // Clean up animation listeners and state
                    mTapAnimation.removeAllListeners();
                    // Only a collapse clears the tap index. After enlarging it stays set, so the
                    // next tap, the timeout or a watch mode change knows which complication is
                    // enlarged.
                    if (!toFullScreen) {
                        mTapIndex = -1;
                    }

                    // Outside interactive mode, return to the normal layout
                    if (mCurrentWatchMode != WatchMode.INTERACTIVE && mTapIndex >= 0) {
                        animateFromDetailsView();
                    }

                    if(tappedRenderer instanceof ExtendedTapComplicationRenderer) {
                        ((ExtendedTapComplicationRenderer)tappedRenderer).onExtendedTapEnded();
                    }
                }



                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            float size = Math.min(mSurfaceSize.x, mSurfaceSize.y);
            final int count = activeRenderers.size();
            final PointF centerPoint = new PointF(mSurfaceSize.x / 2, mSurfaceSize.y / 2);
            float space = 0.03125f * size; // Spacing between the enlarged complication and the others
            final float bigSize = XXL_DIAMETER / SPEC_SIZE * size;
            // Example on a 320 px square face with four complications: bigSize is 206, space is 10
            // and the diameter is 155. The ring radius is then 103 + 77.5 + 10 = 190.5.
            final float radius = bigSize / 2f + getCircleDiameter(count) / 2f + space;

            // Figure Out Degree Spacing
            double degSpace = 360f / (count - 1);
            float percent = 1;

            final ComplicationLayoutSize compSize = getComplicationSize(activeRenderers.size(), isRound());
            double startingDegree = calculateStartAngle(count, degSpace);

            for (int i = 0; i < count; i++) {
                final ComplicationRenderer renderer = activeRenderers.get(i);
                float originalDiameter = getCircleDiameter(activeRenderers.size());

                // The tapped renderer grows to XXL at the surface center, or goes back to its slot
                // at the spec diameter.
                if(i == mTapIndex) {
                    final PointF origin = getCirclePosition(activeRenderers.size(), mTapIndex);
                    final PointF target = new PointF(mSurfaceSize.x / 2, mSurfaceSize.y / 2);

                    if (toFullScreen) {
                        tappedRenderer.startTapAnimation(ComplicationLayoutSize.XXL, bigSize, target.x, target.y, 1);
                    } else {
                        tappedRenderer.startTapAnimation(compSize, originalDiameter, origin.x, origin.y, 1);
                    }

                } else {
                    PointF origin = new PointF(mPositions[count - 1][i][0], mPositions[count - 1][i][1]);
                    double adjustedStart = startingDegree;

                    // With seven complications degSpace is 60, and with five on a square it is 90,
                    // so these shifts move by whole ring steps. In both layouts index 0 is the
                    // face center (160, 160). That renderer is offset by (mTapIndex - 1) steps,
                    // and renderers before the tapped one move back one step.
                    if (count == 7 && i == 0) {
                        adjustedStart += (mTapIndex - 1) * 60;
                    } else if (count == 7 && i < mTapIndex) {
                        adjustedStart -= 60;
                    } else if (count == 5 && !isRound() && i == 0) {
                        adjustedStart += (mTapIndex - 1) * 90;
                    } else if (count == 5 && !isRound() && i < mTapIndex) {
                        adjustedStart -= 90;
                    }

                    PointF target = GeometryUtil.getPointOnCircle(radius, adjustedStart, centerPoint);
                    // The angle advances only for non-tapped renderers, so they take consecutive
                    // ring positions.
                    startingDegree += degSpace;

                    // Percent is fixed at 1, so x, y and alpha resolve to the end state. That is
                    // the ring point at half alpha when enlarging, and the original slot at full
                    // alpha when restoring. The renderer is given only this end state.
                    float xDelta = toFullScreen ? target.x - origin.x : origin.x - target.x;
                    float yDelta = toFullScreen ? target.y - origin.y : origin.y - target.y;

                    // Two destinations are determined and we animate between one and the other - we flip the animation by switching the start and end points
                    float x = toFullScreen ? origin.x + xDelta * percent : target.x + xDelta * percent;
                    float y = toFullScreen ? origin.y + yDelta * percent : target.y + yDelta * percent;
                    float alpha = toFullScreen ? 1 - (0.5f * percent) : 0.5f + 0.5f * percent;

                    renderer.startTapAnimation(compSize, originalDiameter, x, y, alpha);
                }
            }

            mBitsBackgroundRenderer.startTapAnimation(activeRenderers, mSurfaceSize, toFullScreen);

            mTapAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    float animationValue = (Float) updatedAnimation.getAnimatedValue();
                    float rendererPercent = animationValue;
                    final float PERCENTAGE_CUTOFF = 0.20f;

                    // Renderers hold still for the first and last 20% of the animation and move
                    // over the middle 60%, rescaled to 0-1. So 0.35 gives 0.25, 0.5 gives 0.5, and
                    // 0.8 or more gives 1.
                    if (animationValue < PERCENTAGE_CUTOFF) {
                        rendererPercent = 0f;
                    } else if (animationValue > (1 - PERCENTAGE_CUTOFF)) {
                        rendererPercent = 1f;
                    } else {
                        float maxPossible = 1 - PERCENTAGE_CUTOFF * 2;
                        rendererPercent = (1 / maxPossible) * (animationValue - PERCENTAGE_CUTOFF);
                    }

                    for (ComplicationRenderer renderer : activeRenderers) {
                        renderer.animateTap(rendererPercent);
                    }

                    mBitsBackgroundRenderer.animateTap(animationValue); // Use animationValue instead of rendererPercent

                    if (mCurrentWatchMode != WatchMode.INTERACTIVE) { // Outside interactive mode the view has to be invalidated explicitly
                        mComplicationRendererMaker.invalidateView();
                    }
                }
            });

            mTapAnimation.start();
        }
    }

    /**
     * Angles are in degrees. They start one step (degSpace) in and are then turned by a per-count
     * offset chosen from the tapped index. Example: with two complications degSpace is 360, so
     * tapping index 0 gives 450 and any other index gives 270. Seven complications always start at
     * 0. Counts outside 2-7 keep degSpace.
     */
    private double calculateStartAngle(int count, double degSpace) {
        double startingDegree = degSpace;

        switch (count) {
            case 2:
                startingDegree += mTapIndex != 0 ? -90 : 90;
                break;
            case 3:
                startingDegree += mTapIndex != 2 ? -90 : 90;
                break;
            case 4:
                if (isRound()) {
                    if (mTapIndex != 0) {
                        startingDegree -= 120;
                    }

                } else {
                    startingDegree += mTapIndex == 3 ? 120 : -120;
                }
                break;
            case 5:
                if (isRound()) {
                    startingDegree -= mTapIndex < 3 ? 45 : 135;
                } else {
                    startingDegree -= 45;
                }
                break;
            case 6:
                startingDegree -= 72;
                break;
            case 7:
                startingDegree = 0;
                break;
            default:
                break;
        }

        return startingDegree;
    }

    /**
     * This listener is shared by deep taps. It brackets the renderer's animation with
     * onAnimationStarted and onAnimationEnded, and removes itself on end so it does not fire again
     * for later runs of the same animator.
     */
    private Animator.AnimatorListener mExtendedTapAnimatorListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation) {
            mRendererPlatform.onAnimationStarted();
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // deregister this listener
            animation.removeListener(this);
            mRendererPlatform.onAnimationEnded();
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    public void onWatchModeChanged (WatchMode watchMode) {
        mCurrentWatchMode = watchMode;
        mBitsBackgroundRenderer.onWatchModeChanged(watchMode);

        // All renderers follow the watch mode, including inactive ones.
        for(ComplicationRenderer renderer : mComplicationRenderers) {
            renderer.onWatchModeChanged(watchMode);
        }

        if (mCurrentWatchMode != WatchMode.INTERACTIVE && mTapIndex >= 0) { //if there is a tapped renderer and we are not in interactive mode, then cancel the menu and return to normal.
            animateFromDetailsView();

        }
    }

    /** @return the top most renderer on the 'z' axis. */
    public ComplicationRenderer getTopZComplicationRenderer() {
        ComplicationRenderer renderer;

        List<ComplicationRenderer> renderers = getActiveComplicationRenderers();

        for (ComplicationRenderer activeRenderer : renderers) {
            // A renderer in its tap animation is drawn on top. Otherwise the first in sorted order
            // is returned, or null when none is active.
            if (activeRenderer.isAnimatingToXXL()) {
                return activeRenderer;
            }
        }

        if (renderers.size() > 0) {
            renderer = renderers.get(0);
        } else {
            renderer = null;
        }

        return renderer;
    }
}
