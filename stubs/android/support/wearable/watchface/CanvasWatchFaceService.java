// Stand-in for the Wear OS support library's CanvasWatchFaceService (see WatchFaceService for how
// a host drives it). invalidate() draws one frame on the main looper: it locks a Canvas from the
// engine's SurfaceHolder (the host's), calls onDraw(canvas, holder.getSurfaceFrame()) and posts it.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {

        private boolean mDrawRequested;

        private final Runnable mDrawFrame = new Runnable() {
            @Override
            public void run() {
                mDrawRequested = false;
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };

        public void invalidate() {
            if (!mDrawRequested) {
                mDrawRequested = true;
                new Handler(Looper.getMainLooper()).post(mDrawFrame);
            }
        }

        public void postInvalidate() {
            invalidate();
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
