package com.lanvavik.watchfaces.bits.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;

import com.lanvavik.clockwise.common.WatchFaceTime;

import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Updates the time periodically.
 * <p>
 * Note: do not forget to call {@link #onDestroy()} when the updater is no longer in use.
 */
public class BitsTimeUpdater
{

    private Context mContext = null;

    private long mUpdateRate = 1000 /*ms*/;

    /**
     * This starts as false, so a device in 24-hour format gets on24HourFormatChanged(true) on the
     * first update.
     */
    private boolean mIs24HourFormat = false;

    private BitsTimeChangeListener mTimeChangeListener;

    /**
     * Both objects are reused. Listeners get the same instances on every call, and their contents
     * change on the next update, so copy them to keep a value.
     */
    private final WatchFaceTime mPreviousTime = new WatchFaceTime();
    private final WatchFaceTime mLatestTime = new WatchFaceTime();

    private ScheduledFuture<?> mScheduledTimeUpdater;
    /**
     * Ticks run on this pool, while broadcasts call updateTimeAndInvalidate from the receiver's
     * thread.
     */
    private final ScheduledExecutorService mScheduledTimeUpdaterPool = Executors.newScheduledThreadPool(2);

    private final BroadcastReceiver mDateTimeChangedReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateTimeAndInvalidate();
        }
    };

    private final Runnable mTimeUpdater = new Runnable()
    {

        @Override
        public void run()
        {
            updateTimeAndInvalidate();
        }
    };

    public BitsTimeUpdater(Context context, long updateRate)
    {
        mUpdateRate = updateRate;
        mContext = context;
        // add broadcast receiver for updating when vital time/date changes happened
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // The receiver is registered right away, so time changes are reported even before
        // startTimeUpdater. onDestroy has to unregister it.
        mContext.registerReceiver(mDateTimeChangedReceiver, filter);
    }

    /**
     * Must be set in order to receive callbacks with the respective listener.
     *
     * @param timeChangeListener the listener to set as callback listener
     */
    public void setTimeChangeListener(BitsTimeChangeListener timeChangeListener)
    {
        mTimeChangeListener = timeChangeListener;
    }

    /**
     * Call this method when the time updater is no longer used.
     * <p>
     * This will stop the internal time updater and unregister the {@link BroadcastReceiver}.
     */
    public void onDestroy()
    {
        // remove the broadcast receiver
        mContext.unregisterReceiver(mDateTimeChangedReceiver);

        // stop the scheduled time updates
        cancelTimeUpdater();

        // shut down the time update scheduler
        mScheduledTimeUpdaterPool.shutdown();
    }

    private synchronized void updateTimeAndInvalidate()
    {
        // The latest time is copied into previous before refreshing. On the first update, previous
        // is still an unset WatchFaceTime.
        mPreviousTime.set(mLatestTime);
        mLatestTime.setToNow();
        // The zone is taken from the current default each time so that time zone changes show up.
        mLatestTime.timezone = TimeZone.getDefault().getID();

        boolean is24Hour = DateFormat.is24HourFormat(mContext);

        // Within one update, the format callback fires before onTimeChanged.
        if (is24Hour != mIs24HourFormat)
        {
            mIs24HourFormat = is24Hour;

            if (mTimeChangeListener != null)
            {
                mTimeChangeListener.on24HourFormatChanged(mIs24HourFormat);
            }
        }

        if (mTimeChangeListener != null)
        {
            mTimeChangeListener.onTimeChanged(mPreviousTime, mLatestTime);
        }

    }

    public void startTimeUpdater()
    {
        // Cancelling first keeps repeated starts from stacking two schedules.
        cancelTimeUpdater();

        // This aligns the first tick to the next whole second: at 12345 ms the delay is 1000 - 345
        // = 655. Exactly on a second, the delay is a full 1000.
        long initialDelay = 1000 - (System.currentTimeMillis() % 1000);
        mScheduledTimeUpdater = mScheduledTimeUpdaterPool.scheduleAtFixedRate(mTimeUpdater, initialDelay, mUpdateRate, TimeUnit.MILLISECONDS);
    }

    public void cancelTimeUpdater()
    {
        if (mScheduledTimeUpdater != null)
        {
            // cancel(true) interrupts a tick in progress; the future reference is kept, not
            // cleared.
            mScheduledTimeUpdater.cancel(true);
        }
    }

    private boolean isTimeUpdaterRunning()
    {
        return mScheduledTimeUpdater != null && !mScheduledTimeUpdater.isCancelled();
    }
}
