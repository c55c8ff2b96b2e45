/*
 * Handles companion config-update messages by republishing the received DataMap as a data item
 * under this node's config-data path, which is the path the color-select activity reads and
 * writes. getSupportedPaths tells the caller which message path this handler accepts.
 */
package com.lanvavik.watchfaces.bits.config;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.MessageReceivedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;

import java.util.Arrays;
import java.util.List;

public class BitsCompanionConfigMessageReceivedHandler implements MessageReceivedHandler {


    private Context mContext;

    public BitsCompanionConfigMessageReceivedHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper) {

        // Prefixing the local node id scopes the item to this watch, matching the path built in
        // WearConfigColorSelectActivity.
        String configDataPath = DataApiUtil.addNodeIdToPath(wearableAPIHelper.getLocalNodeId(), mContext.getString(R.string.data_path_config_data));

        wearableAPIHelper.putDataMap(configDataPath, dataMap, null);
    }

    @Override
    public List<String> getSupportedPaths() {
        // Reports a single path, the config-update string resource, as a fixed-size one-element
        // list.
        return Arrays.asList(mContext.getString(R.string.data_path_config_update));
    }
}
