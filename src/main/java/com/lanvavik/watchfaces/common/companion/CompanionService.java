package com.lanvavik.watchfaces.common.companion;

import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.wearable.permissions.PermissionsRequestor;
import com.lanvavik.watchfaces.common.wearable.WearableService;

import java.util.List;

/**
 * The phone's Wearable listener service. It hands each message to the handlers in
 * {@link #mMessageReceivedHandlers} whose supported paths hold its path, and answers the watch's
 * permission requests.
 */
public class CompanionService extends WearableService {

    /** The handler list of {@link WearableService}, under the name the companion uses. */
    protected List<MessageReceivedHandler> mMessageReceivedHandlers = mMessageHandlers;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessageReceivedHandlers.add(new PermissionsRequestor.CompanionHandler(this));
    }
}
