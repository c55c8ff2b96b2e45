// Stand-in for Google Play services' PendingResult, for the in-process data layer (see Wearable).
// The data layer does each call's work when it is made, so the result is known at once: await()
// returns it straight away on any thread, the main thread included, and never blocks.
// setResultCallback delivers it later on the main looper, as Play services does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
