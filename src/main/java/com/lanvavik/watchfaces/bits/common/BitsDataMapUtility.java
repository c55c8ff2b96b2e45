/*
 * Stores a BitsSettingsModel in a Wearable DataMap as a JSON string and reads it back, and routes
 * incoming data-layer events to the complication renderers that claim each event's path. A
 * renderer matches when the event's URI path equals its supported path after DataApiUtil adds the
 * given node id to it.
 */
package com.lanvavik.watchfaces.bits.common;

import android.net.Uri;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;

import java.util.List;

public class BitsDataMapUtility {

    /**
     * The single key under which the whole serialized settings model is written and read.
     */
    private static final String KEY_BITS_MODEL = "bits_model";

    public static void putSettingsModelToDataMap(BitsSettingsModel model, DataMap dataMap) {
        dataMap.putString(KEY_BITS_MODEL, model.toJson());
    }

    /**
     * Returns null when the map lacks the key, so callers must handle an absent model; otherwise
     * the stored JSON goes through BitsSettingsModel.fromJson.
     */
    public static BitsSettingsModel getModelFromDataMap(DataMap dataMap) {
        BitsSettingsModel model = null;
        if (dataMap.containsKey(KEY_BITS_MODEL)) {
            String serializedModel = dataMap.getString(KEY_BITS_MODEL);
            model = BitsSettingsModel.fromJson(serializedModel);
        }
        return model;
    }

    public static void dispatchDataEventsToRenderers(
        String nodeId,
        List<ComplicationRenderer> renderers,
        DataEventBuffer dataEvents) {

        // freezeIterable turns the buffer into a list of frozen events, so they can be read
        // independently of the buffer.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        for(DataEvent event : events) {
            Uri uri = event.getDataItem().getUri();
            DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
            String path = uri.getPath();
            for(ComplicationRenderer renderer : renderers) {
                BitsDataUri supportedDataPath = renderer.getSupportedDataPath();
                String rendererDataPath = DataApiUtil.addNodeIdToPath(nodeId, supportedDataPath.toString());
                // Renderers reporting NO_DATA never receive data; one event can reach several
                // renderers that share a path.
                if (supportedDataPath != BitsDataUri.NO_DATA && path.equals(rendererDataPath)) {
                    renderer.onBitsDataChanged(supportedDataPath, dataMap);
                }
            }
        }
    }


}
