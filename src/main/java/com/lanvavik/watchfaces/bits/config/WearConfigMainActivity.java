/*
 * Shows the watch's top-level config menu with three rows: styles, complications and open on
 * phone. The clicked row's adapter position picks the action, so the cases in mClickListener
 * follow the order of mListItemModels. A WearableAPIHelper is created in onCreate, and its
 * connection callback stores the client and looks up this node's id. performOpenOnPhone later puts
 * both into a message to the phone. The activity finishes whenever its window loses focus.
 */
package com.lanvavik.watchfaces.bits.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.usage.BitsUsageMetricsUtil;
import com.lanvavik.watchfaces.bits.config.list.WearConfigAdapter;
import com.lanvavik.watchfaces.bits.config.list.WearConfigListItemModel;
import com.lanvavik.watchfaces.bits.config.list.WearConfigStandardScrollListener;
import com.lanvavik.watchfaces.common.activity.WearableConfirmationActivity;

import java.util.Arrays;
import java.util.List;

public class WearConfigMainActivity extends Activity {

    /**
     * Sent to the phone as the "intent_filter_action" value in the open-on-phone message.
     */
    private static final String BITS_CONFIG_INTENT_FILTER_ACTION = "com.lanvavik.watchfaces.bits.config";

    /**
     * Stays null until the local node lookup started on connect returns.
     */
    private String mLocalNodeId = null;
    /**
     * Stays null until the API connects. performOpenOnPhone checks it before it asks for nodes.
     */
    private GoogleApiClient mGoogleApiClient;
    private WearableAPIHelper mWearableAPIHelper;

    /**
     * Positions 0, 1 and 2 here are the cases handled in mClickListener.
     */
    private final List<WearConfigListItemModel> mListItemModels = Arrays.asList(
        new WearConfigListItemModel(R.drawable.icn_styles, R.string.config_item_styles),
        new WearConfigListItemModel(R.drawable.icn_complications,
                R.string.config_item_complications),
        new WearConfigListItemModel(R.drawable.ic_open_on_phone, R.string.config_item_open_on_phone)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_config_main);

        TextView header = (TextView) findViewById(R.id.header);
        header.setText(R.string.title_activity_wear_config_main);

        WearableListView wearableListView = (WearableListView) findViewById(R.id.wearable_List);
        wearableListView.setAdapter(new WearConfigAdapter(this, mListItemModels));
        wearableListView.setClickListener(mClickListener);
        wearableListView.addOnScrollListener(new WearConfigStandardScrollListener(header));

        // Suspension and failure are ignored, so if the API never connects, the client stays null.
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
                mGoogleApiClient = googleApiClient;

                Wearable.NodeApi.getLocalNode(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        mLocalNodeId = getLocalNodeResult.getNode().getId();
                    }
                });
            }

            @Override
            public void onWearableAPIConnectionSuspended(int reason) {
                // nothing to do
            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
                // nothing to do
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Any loss of focus finishes the menu, including when one of the settings screens opens on
        // top of it.
        if (!hasFocus) {
            finish();
        }
    }

    private void startStyleSettings() {
        Intent intent = new Intent(this, WearConfigColorSelectActivity.class);
        // With CLEAR_TOP, if the target is already in the task, the activities above it are closed
        // and it is brought forward instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);
    }

    private void startComplicationSettings() {
        Intent intent = new Intent(this, WearConfigComplicationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);
    }

    private void performOpenOnPhone() {
        // The payload is built before the connection check and is only sent once a connected node
        // is found.
        final DataMap dataMap = new DataMap();
        dataMap.putString("intent_filter_action", BITS_CONFIG_INTENT_FILTER_ACTION);
        // This is null if the local node lookup has not returned yet.
        dataMap.putString("peer_id", mLocalNodeId);

        // Until the wearable API connects there is no client, and so no phone to ask.
        if (mGoogleApiClient == null) {
            Toast.makeText(this, R.string.error_not_connected_to_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check to see if the phone is connected...
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                // Any connected node counts as the phone. With zero nodes, only the error toast is
                // shown.
                final boolean isConnectedToPhone = result.getNodes().size() > 0;
                if(isConnectedToPhone) {
                    // The phone is currently connected, send the message and show a confirmation.
                    mWearableAPIHelper.putMessage("/bits_config/", dataMap.toByteArray(),
                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult result) {
                                    // The confirmation is shown and this screen closes once the
                                    // message is sent.
                                    if (!result.getStatus().isSuccess()) {
                                        Toast.makeText(WearConfigMainActivity.this, R.string.error_not_connected_to_phone, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = new Intent(WearConfigMainActivity.this, WearableConfirmationActivity.class);
                                    intent.putExtra("animation_type", 2);
                                    startActivity(intent);
                                    finish();
                                    // Replaces the default transition with a fade after this
                                    // screen finishes.
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });
                }
                else {
                    Toast.makeText(WearConfigMainActivity.this,
                            R.string.error_not_connected_to_phone,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Track an event for opening the phone to complete setup
        BitsUsageMetricsUtil.getInstance().addMetricsPhoneSetupEvent(WearConfigMainActivity.this, mWearableAPIHelper);
    }

    private WearableListView.ClickListener mClickListener = new WearableListView.ClickListener() {
        @Override
        public void onClick(WearableListView.ViewHolder viewHolder) {
            // The adapter position of the clicked row picks the action. Any position outside 0 to
            // 2 does nothing.
            switch (viewHolder.getAdapterPosition()) {
                case 0:
                    startStyleSettings();
                    break;
                case 1:
                    startComplicationSettings();
                    break;
                case 2:
                    performOpenOnPhone();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTopEmptyRegionClick() {
            // nothing to do
        }
    };
}
