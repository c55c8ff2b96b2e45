/*
 * Registers the message handlers this companion service dispatches to when a message arrives from
 * the watch. One handler answers paths starting with "/bits_config/" by opening the configuration
 * activity named in the message. Five more handlers for weather, missed calls, stocks, battery and
 * unread email go into the same inherited list, after super.onCreate() has run.
 */
package com.lanvavik.watchfaces.bits;

import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.companion.CompanionService;
import com.lanvavik.watchfaces.common.companion.battery.BatteryRequestHandler;
import com.lanvavik.watchfaces.common.companion.calls.MissedCallsRequestHandler;
import com.lanvavik.watchfaces.common.companion.email.UnreadEmailRequestHandler;
import com.lanvavik.watchfaces.common.companion.stocks.StocksRequestHandler;
import com.lanvavik.watchfaces.common.companion.weather.WeatherRequestHandler;

import java.util.Arrays;
import java.util.List;

public class BitsCompanionService extends CompanionService {

    @Override
    public void onCreate() {
        super.onCreate();

        // Handles config requests by turning the DataMap fields into an activity launch; it does
        // not reply to the sender.
        mMessageReceivedHandlers.add(new MessageReceivedHandler() {
            @Override
            public void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper) {
                // A null path is skipped, and so is any path outside the "/bits_config/" prefix.
                if (path != null && path.startsWith("/bits_config/")) {
                    String intentFilterAction = dataMap.getString("intent_filter_action");
                    String peerId = dataMap.getString("peer_id");
                    String watchFaceComponentName = dataMap.getString("complication");

                    Intent intent = new Intent();
                    // The activity is started from the application context rather than an
                    // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that; without it
                    // startActivity throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(intentFilterAction);
                    // The action, both categories and the peer id and component extras together
                    // select and feed the activity that resolves the intent.
                    intent.addCategory("com.google.android.wearable.watchface.category.COMPANION_CONFIGURATION");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
                    intent.putExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT",
                            watchFaceComponentName);

                    getApplicationContext().startActivity(intent);
                }
            }

            @Override
            public List<String> getSupportedPaths() {
                // Declares the single prefix this handler claims, matching the startsWith check
                // above.
                return Arrays.asList("/bits_config/");
            }
        });

        // These handlers are added after the config handler, so they follow it in the list.
        mMessageReceivedHandlers.add(new WeatherRequestHandler(this));
        mMessageReceivedHandlers.add(new MissedCallsRequestHandler(this));
        mMessageReceivedHandlers.add(new StocksRequestHandler());
        mMessageReceivedHandlers.add(new BatteryRequestHandler(this));
        mMessageReceivedHandlers.add(new UnreadEmailRequestHandler(this));
    }

    /**
     * Adds nothing to the inherited behaviour; all dispatch happens in super.onMessageReceived.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
    }
}
