/*
 * Draws a calendar complication into an offscreen canvas: the time until the next event, an event
 * icon and, in the L, XL and XXL layouts, the event title. Calendar data arrives as a DataMap of
 * JSON strings. applyDataMap parses those strings into mAllCalendarEvents, refreshNextEvents picks
 * the upcoming event or events, and updateOffscreenCanvas redraws. A redraw also follows minute
 * ticks, watch-mode, style, layout and permission changes. applyLayoutProperties sets the icon
 * bounds that drawIcon centres on, so it needs to run before icons can be placed. An extended tap
 * opens the agenda activity.
 */
package com.lanvavik.watchfaces.bits.common.renderers;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.specs.CalendarComplicationSpec;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.ArrayList;

public class CalendarComplicationRenderer extends ExtendedTapComplicationRenderer {

    private static String TAG = CalendarComplicationRenderer.class.getSimpleName();
    /**
     * An event that started less than this long ago (10 minutes) still counts as next, so it is
     * shown with the "now" text.
     */
    private static final long SHOW_NOW_DURATION_MS = 10 * DateUtils.MINUTE_IN_MILLIS;

    private CalendarComplicationSpec mSpec = new CalendarComplicationSpec();

    /**
     * Every parsed event, kept in the order received; nothing here sorts it.
     */
    private ArrayList<CalendarComplicationEvent> mAllCalendarEvents = new ArrayList<>();
    /**
     * Holds either nothing, the first upcoming event, or that event plus the one right after it in
     * the list if both start at the same millisecond, so its size is at most two.
     */
    private ArrayList<CalendarComplicationEvent> mNextCalendarEvents = new ArrayList<>();

    private VectorDrawable mEventDrawable;
    private VectorDrawable mEventDrawableLowbit;
    private VectorDrawable mNoPermissionDrawable;

    private String mHrsText = "";
    private String mMinText = "";
    private String mEllipsisText = "";
    private String mMultipleText = "";
    private String mMultipleTextXXL = "";
    private String mNoneText = "";
    private String mNowText = "";
    private String mNoPermissionText = "";
    private String mPermissionName = "";

    public CalendarComplicationRenderer(BitsComplicationSettingsModel settings, BitsRendererPlatform rendererPlatform) {
        super(settings, rendererPlatform);

        mHrsText = getContext().getString(R.string.calendar_complication_hrs);
        mMinText = getContext().getString(R.string.calendar_complication_min);
        mEllipsisText = getContext().getString(R.string.ellipsis);

        mMultipleText = getContext().getString(R.string.calendar_complication_multiple);
        mMultipleTextXXL = getContext().getString(R.string.calendar_complication_multiple_xxl);
        mNoneText = getContext().getString(R.string.calendar_complication_none);
        mNowText = getContext().getString(R.string.calendar_complication_now);

        mNoPermissionText = getContext().getString(R.string.double_em_dash);
        mPermissionName = getContext().getString(R.string.calendar_complication_permission_name);

        mEventDrawable = VectorDrawable.getDrawable(rendererPlatform.getResourceContext(this), R.drawable.vector_event_48);
        mEventDrawableLowbit = VectorDrawable.getDrawable(rendererPlatform.getResourceContext(this), R.drawable.vector_event_lowbit_48);
        mNoPermissionDrawable = VectorDrawable.getDrawable(rendererPlatform.getResourceContext(this), R.drawable.no_event_icon_light);

    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);

        this.mSpec.updateSpec(displaySurfaceSize, complicationLayoutSize);

        // Both icon drawables get square bounds sized to the larger spec dimension, anchored at
        // the origin so drawIcon can centre them by translating.
        float imageSize = Math.max(mSpec.getIconWidth(), mSpec.getIconHeight());
        mEventDrawable.setBounds(0, 0, (int) imageSize, (int) imageSize);
        mEventDrawableLowbit.setBounds(0, 0, (int) imageSize, (int) imageSize);

        // Sizes and offsets have changed, so the cached image is redrawn.
        updateOffscreenCanvas();
    }

    private void drawIcon(Canvas canvas, float yOffset) {

        // Interactive and ambient modes use the full drawable; the icon is centred horizontally on
        // the render surface and placed vertically at yOffset from its centre.
        if ((getCurrentWatchMode() == WatchMode.INTERACTIVE
                || getCurrentWatchMode() == WatchMode.AMBIENT)
                && mEventDrawable != null) {
            // Draw icon.
            float left = mRenderSurfaceCenter.x
                    - mEventDrawable.getBounds().width() * 0.5f;
            float top = mRenderSurfaceCenter.y
                    + yOffset
                    - mEventDrawable.getBounds().height() * 0.5f;
            // The drawable paints at its bounds origin, so the canvas is translated to the target
            // corner and restored afterwards so later drawing is not shifted.
            canvas.save();
            canvas.translate(left, top);
            mEventDrawable.draw(canvas);
            canvas.restore();
        } else if (mEventDrawableLowbit != null) { // Reached in the low-bit and burn-in modes.
            // Draw icon.
            float left = mRenderSurfaceCenter.x
                    - mEventDrawableLowbit.getBounds().width() * 0.5f;
            float top = mRenderSurfaceCenter.y
                    + yOffset
                    - mEventDrawableLowbit.getBounds().height() * 0.5f;
            canvas.save();
            canvas.translate(left, top);
            mEventDrawableLowbit.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setStyle(BitsStyle style) {
        super.setStyle(style);
        // Paint colours depend on the current watch mode, so they are recomputed along with the
        // style.
        mSpec.updateColors(getCurrentWatchMode());
        updateOffscreenCanvas();
    }

    @Override
    public void onBitsDataChanged(BitsDataUri path, DataMap dataMap) {
        super.onBitsDataChanged(path, dataMap);

        // Only the calendar path is parsed here; other paths reach the superclass only.
        if (path.equals(BitsDataUri.CALENDAR_DATA)) {
            applyDataMap(dataMap);
        }
    }

    private void applyDataMap(DataMap dataMap) {
        // If the key is absent, the previous events and image are kept unchanged.
        if (dataMap.containsKey(BitsDataKey.CALENDAR_EVENTS.toString())) {
            ArrayList<String> jsonEvents = dataMap.getStringArrayList(BitsDataKey.CALENDAR_EVENTS.toString());

            // The list is emptied before refilling so it mirrors only the latest payload.
            mAllCalendarEvents.clear();

            Gson gson = new GsonBuilder().create();

            // Gson maps each JSON object onto the event's fields by field name, so the keys must
            // be mTitle and mStartTime.
            for (String jsonEvent : jsonEvents) {
                CalendarComplicationEvent event =
                        gson.fromJson(jsonEvent, CalendarComplicationEvent.class);

                mAllCalendarEvents.add(event);
            }

            refreshNextEvents();
            updateOffscreenCanvas();
        }
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        // Refresh the upcoming events and time remaining once per minute.
        if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime)) {
            // Re-selecting each minute lets events that started more than ten minutes ago drop out
            // and keeps the countdown current.
            refreshNextEvents();
            updateOffscreenCanvas();
        }
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        this.mSpec.updateColors(getCurrentWatchMode());
        updateOffscreenCanvas();
    }

    @Override
    public void setHasPermission(boolean hasPermission) {
        // The old value is read before the superclass updates it, so a redraw happens only on an
        // actual change.
        boolean oldHasPermission = hasPermission();
        super.setHasPermission(hasPermission);

        if (oldHasPermission != hasPermission) {
            updateOffscreenCanvas();
        }
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.CALENDAR_DATA;
    }

    private void updateOffscreenCanvas() {
        // Clears the whole canvas to transparent so nothing from the previous image remains.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        try {
            // Only XXL has a dedicated no-permission drawing; other sizes fall through, and
            // getTimeRemainingText then yields the no-permission text because it checks permission
            // first.
            if (!hasPermission() && mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
                drawNoPermissionXxlState(mCanvas, mNoPermissionDrawable, mPermissionName);
            } else if (mNextCalendarEvents.size() == 0) {
                // No events in the near future.

                // Draw icon
                drawIcon(mCanvas, mSpec.getIconNoneYOffset());

                // Draw text
                mCanvas.drawText(getTimeRemainingText(), mRenderSurfaceCenter.x,
                        mRenderSurfaceCenter.y + mSpec.getNoneTextYOffsetToBottom(),
                        mSpec.getTimeRemainingPaint());
            } else {
                // Shifts the time text and icon up by one extra-line offset per title line beyond
                // the first; a two-line XXL title moves them up by exactly one offset.
                float additionalLineOffset = 0;
                // Only the larger layouts show the next event's title
                if ((mComplicationLayoutSize == ComplicationLayoutSize.L)
                        || (mComplicationLayoutSize == ComplicationLayoutSize.XL)) {
                    // XS, S, M and FULL draw no title, only the time remaining and the icon.
                    String nextEventTitleChopped = getNextEventTitleChopped(mSpec.getNextEventTextYOffsetToBottom());
                    mCanvas.drawText(nextEventTitleChopped, mRenderSurfaceCenter.x,
                            mRenderSurfaceCenter.y + mSpec.getNextEventTextYOffsetToBottom(),
                            mSpec.getNextEventPaint());
                } else if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
                    int lineCount = drawXXLMeetingText();
                    additionalLineOffset = (lineCount - 1) * mSpec.getNextEventTextExtraLineOffset();
                }

                // Draw Time Remaining
                mCanvas.drawText(getTimeRemainingText(), mRenderSurfaceCenter.x,
                        mRenderSurfaceCenter.y + mSpec.getTimeRemainingTextYOffsetToBottom() - additionalLineOffset,
                        mSpec.getTimeRemainingPaint());

                // Draw icon
                drawIcon(mCanvas, mSpec.getIconYOffset() - additionalLineOffset);
            }
        } catch (Exception ex) {
            // A failure while drawing is only printed, leaving whatever was drawn before it on the
            // canvas.
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the title to the chord width and draws at most two lines, returning the line count.
     * Example: diameter 400 and offset 120 give 2 × √(200² − 120²) = 320 px, minus four margins.
     */
    private int drawXXLMeetingText(){
            // Use chords to match XL font size when restricted to same bounds.
            float offset = Math.abs(mSpec.getNextEventTextYOffsetToBottom());
            // Full length of the chord at a distance of offset from the centre
            float width = (2 * (float) Math.sqrt(Math.pow(this.mDiameterPixels / 2, 2) - Math.pow(offset, 2)));

            // Margin so at y = offset, doesn't touch edges
            float margin = 4 * mSpec.getNextEventTextMargin();
            width = width - margin;

            // Create text layout
            String title = getNextEventTitle();
            TextPaint tp = new TextPaint(mSpec.getNextEventPaint());
            StaticLayout textLayout = new StaticLayout(title, tp, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            // Truncate so it fits on two lines
            if (textLayout.getLineCount() > 2) {
                title = getNextEventTitle();
                title = title.substring(0, textLayout.getLineEnd(1) - 1) + mEllipsisText;
                textLayout = new StaticLayout(title, tp, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            }
            // Translate origin and draw layout
            mCanvas.save();
            // Each extra line lifts the block's origin by one extra-line offset, so a taller block
            // grows upward.
            mCanvas.translate(mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getNextEventTextXXLVerticalOffset() -
                            (textLayout.getLineCount() - 1) * mSpec.getNextEventTextExtraLineOffset());
            textLayout.draw(mCanvas);
            mCanvas.restore();
        return textLayout.getLineCount();
    }

    /**
     * Takes, in list order, the first event whose start is later than ten minutes ago. It then
     * checks only the next event, adding it if it has the same start, and stops. Example at 12:00
     * with starts 11:45, 11:55, 11:55, 12:30: 11:45 is skipped and both 11:55 events are chosen.
     */
    private void refreshNextEvents() {
        mNextCalendarEvents.clear();

        long nextEventStart = 0;
        long nowMinusShowNowDuration = System.currentTimeMillis() - SHOW_NOW_DURATION_MS;

        for (CalendarComplicationEvent event : mAllCalendarEvents) {
            if (mNextCalendarEvents.size() == 0) {
                // Looking for the first event that hasn't started too long ago

                if (event.getStartTime() > nowMinusShowNowDuration) {
                    mNextCalendarEvents.add(event);
                    nextEventStart = event.getStartTime();
                }

            } else {
                // Next event found; add the following one if it starts at the same time

                if (event.getStartTime() == nextEventStart) {
                    mNextCalendarEvents.add(event);
                }

                break;
            }
        }
    }


    private long getMillisUntilNextEvent() {
        // Negative once the next event has started; zero when there is none.
        return mNextCalendarEvents.size() > 0 ? mNextCalendarEvents.get(0).getStartTime() - System.currentTimeMillis() : 0;
    }

    private String getTimeRemainingText() {
        if (!hasPermission()) {
            return mNoPermissionText;
        } else if (mNextCalendarEvents.size() == 0) {
            return mNoneText;
        }else {
            long millisUntilEvent = getMillisUntilNextEvent();

            // Both branches round up by adding one unit before dividing. 90 min gives (90+60)/60 =
            // 2 hrs, 60 min exactly gives 61 min, 30 s gives 1 min, and a started event gives the
            // "now" text.
            if (millisUntilEvent > DateUtils.HOUR_IN_MILLIS) {
                int hours = (int) ((millisUntilEvent + DateUtils.HOUR_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS);
                return String.format("%d %s", hours, mHrsText);
            } else if (millisUntilEvent >= 0) {
                int mins = (int) ((millisUntilEvent + DateUtils.MINUTE_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
                return String.format("%d %s", mins, mMinText);
            } else {
                return mNowText;
            }
        }
    }

    /**
     * Fits the title to the chord width at yOffset, with two margins rather than the four used for
     * XXL.
     */
    private String getNextEventTitleChopped(float yOffset) {
        String title = getNextEventTitle();

        // Use chords to match XL font size when restricted to same bounds.
        float offset = Math.abs(yOffset);

        // Full length of the chord at a distance of offset from the centre
        float width = (2 * (float) Math.sqrt(Math.pow(this.mDiameterPixels / 2, 2) - Math.pow(offset, 2)));

        // Margin so at y = offset, doesn't touch edges
        float margin = 2 * mSpec.getNextEventTextMargin();
        width = width - margin;

        // The first check measures the bare title; inside the loop, the title plus ellipsis is
        // measured after each one-character trim.
        float measured = mSpec.getNextEventPaint().measureText(title);

        if (measured > width) {
            String titleWithEllipsis = title + mEllipsisText;

            while (title.length() > 0 && measured > width) {
                title = title.substring(0, title.length() - 1);

                titleWithEllipsis = title + mEllipsisText;
                measured = mSpec.getNextEventPaint().measureText(titleWithEllipsis);
            }

            // If trimming empties the title, an empty string is returned with no ellipsis.
            if (title.length() > 0) {
                title = titleWithEllipsis;
            }

        }

        return title;
    }

    private String getNextEventTitle() {
        String result;

        // Two same-time events show the "multiple" text instead of a title, with a separate string
        // for XXL.
        switch (mNextCalendarEvents.size()) {
            case 0:
                result = "";
                break;
            case 1:
                result = mNextCalendarEvents.get(0).getTitle();
                break;
            default:
                result = ((mComplicationLayoutSize) == ComplicationLayoutSize.XXL)
                        ? mMultipleTextXXL
                        : mMultipleText;
                break;

        }

        return result;
    }

    @Override
    public void drawExtendedTapCallToAction(Canvas canvas) {
        // Fills the call-to-action with white, then draws the agenda app name and icon.
        canvas.drawColor(Color.WHITE);
        drawText(getContext().getString(R.string.app_name_agenda), canvas);
        drawExtendedTapIcon(R.drawable.ic_app_agenda, canvas);
    }

    @Override
    public void performExtendedTapAction() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The new-task flag lets startActivity launch from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets the agenda activity of the Wear OS system app by explicit component name.
        intent.setComponent(new ComponentName(
                "com.google.android.wearable.app",
                "com.google.android.clockwork.home.calendar.AgendaActivity"));
        getContext().startActivity(intent);
    }

    /**
     * Filled by Gson from the JSON event strings; the start time is compared against
     * System.currentTimeMillis, so it is epoch milliseconds.
     */
    public class CalendarComplicationEvent {
        private String mTitle = "";
        private long mStartTime;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }
    }
}
