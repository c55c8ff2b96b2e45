// Stand-in for the Wear OS support library's WatchFaceService. Wear OS itself (the host) is not
// rebuilt: whoever plays the host (a test, the start program) creates the service and its engine
// and calls the engine's callbacks: onCreate(SurfaceHolder) with a SurfaceHolder whose lockCanvas()
// gives a Canvas the host can read (e.g. one on a Bitmap), onSurfaceChanged, onApplyWindowInsets,
// onVisibilityChanged, onPropertiesChanged, onAmbientModeChanged, onTimeTick and onTapCommand.
// The engine remembers the holder, the visibility and the ambient mode it was given.
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class WatchFaceService extends WallpaperService {

    public static final int TAP_TYPE_TAP = 2;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {

        private SurfaceHolder mHostSurfaceHolder;
        private boolean mVisible;
        private boolean mInAmbientMode;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHostSurfaceHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mHostSurfaceHolder = holder;
        }

        @Override
        public SurfaceHolder getSurfaceHolder() {
            return mHostSurfaceHolder != null ? mHostSurfaceHolder : super.getSurfaceHolder();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        /** There is no Wear OS here to apply the style, so it goes nowhere. */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }
    }
}
