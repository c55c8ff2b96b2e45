/*
 * Wearable listener service for the Bits face. On creation it adds the companion config handler to
 * the base class's list of message handlers, and it passes every received message on to the base
 * class unchanged.
 */
package com.lanvavik.watchfaces.bits;

import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.watchfaces.bits.config.BitsCompanionConfigMessageReceivedHandler;
import com.lanvavik.watchfaces.common.wearable.WearableService;

public class BitsWearableService extends WearableService {

    @Override
    public void onCreate() {
        super.onCreate();
        mMessageHandlers.add(new BitsCompanionConfigMessageReceivedHandler(this));
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
    }
}
