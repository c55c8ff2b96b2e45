/*
 * Builds anonymous usage-metrics events as Wearable DataMaps and passes each to
 * WearableAPIHelper.putDataMap under its own data-layer path. Each public add method reads its
 * keys and type strings from string resources. It fills a type entry plus either a
 * semicolon-separated key=value label or an ID and a numeric value, then writes the map. The path
 * comes from getMetricsActionDataLayerPath, which picks a wearable or companion prefix and appends
 * the node ID and the current time. A process-wide singleton holds the session ID that labels
 * carry, while the anonymous installation ID is cached statically and stored in SharedPreferences.
 */
package com.lanvavik.watchfaces.bits.common.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.renderers.ComplicationRenderer;
import com.lanvavik.watchfaces.bits.common.renderers.TimeComplicationRenderer;

import java.util.UUID;

public class BitsUsageMetricsUtil {
   // IDs for the usage metrics
   private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
   private static final String BITS = "bits";
   /**
    * Process-wide cache of the anonymous ID; once it is non-null, including the "UNKNOWN"
    * fallback, getUniqueId no longer reads SharedPreferences.
    */
   private static String uniqueID = null;
   private static BitsUsageMetricsUtil mInstance;

   /**
    * Starts empty, so events sent before setSessionId carry an empty session entry such as "k=;".
    */
   private String mSessionId = "";

   private BitsUsageMetricsUtil() {

   }

   /**
    * Creates the shared instance on the first call and returns that same one afterwards, so a
    * session ID set once is seen by later events.
    */
   public static BitsUsageMetricsUtil getInstance() {
      if (mInstance == null) {
         mInstance = new BitsUsageMetricsUtil();
      }
      return mInstance;
   }

   public void setSessionId(String sessionId) {
      mSessionId = sessionId;
   }

   /**
    * Returns the cached ID, or on the first call reads it from a private preferences file and, if
    * it is absent, creates a random UUID and stores it. Synchronized on the class so concurrent
    * first calls cannot generate and save two different IDs.
    */
   synchronized public static String getUniqueId(Context context) {
      if (uniqueID == null) {
         try {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
               PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
               uniqueID = UUID.randomUUID().toString();
               SharedPreferences.Editor editor = sharedPrefs.edit();
               editor.putString(PREF_UNIQUE_ID, uniqueID);
               // commit writes synchronously, so the ID is saved before it is returned.
               editor.commit();
            }
         } catch (Exception e) {
            uniqueID = "UNKNOWN";
            Log.w("BitsUsageMetrics", "Unable to generate a unique anonymous ID");
         }
      }
      return uniqueID;
   }

   /**
    * Config change made on the watch itself: the path uses the local node ID and the wearable
    * prefix.
    */
   public void addMetricsConfigChangedWearableEvent(Context context, WearableAPIHelper wearableAPIHelper, DataMap configDataMap) {
      String pathMetrics = getMetricsActionDataLayerPath(context, wearableAPIHelper.getLocalNodeId(), false);

      addMetricsConfigChangedEvent(pathMetrics, context, wearableAPIHelper, configDataMap);
   }

   /**
    * Config change sent from the phone side: the caller supplies the watch's node ID, and the path
    * uses the companion prefix instead.
    */
   public void addMetricsConfigChangedCompanionEvent(Context context, WearableAPIHelper wearableAPIHelper, String watchNodeId, DataMap configDataMap) {
      String pathMetrics = getMetricsActionDataLayerPath(context, watchNodeId, true);

      addMetricsConfigChangedEvent(pathMetrics, context, wearableAPIHelper, configDataMap);
   }

   /**
    * Shared by both config-change entry points; the label holds the session ID, the send time in
    * epoch millis and the config's toString text, each as a key=value; pair.
    */
   private void addMetricsConfigChangedEvent(String pathMetrics, Context context, WearableAPIHelper wearableAPIHelper, DataMap configDataMap) {
      DataMap dataMap = new DataMap();
      String typeKey = context.getString(R.string.metrics_key_type);
      String typeData = context.getString(R.string.metrics_action_type_config_changed);
      dataMap.putString(typeKey, typeData);
      String labelKey = context.getString(R.string.metrics_key_label);
      StringBuilder labelBuilder = new StringBuilder();

      String labelKeySessionId = context.getString(R.string.metrics_label_key_session_id);
      labelBuilder.append(getMetricsKeyValuePair(labelKeySessionId, mSessionId));

      String labelKeyTimestamp = context.getString(R.string.metrics_label_key_timestamp);
      labelBuilder.append(getMetricsKeyValuePair(labelKeyTimestamp, Long.toString(System.currentTimeMillis())));

      String labelKeyRawConfig = context.getString(R.string.metrics_label_key_raw_config);
      // A null config still sends the event, with an empty raw-config value.
      labelBuilder.append(getMetricsKeyValuePair(labelKeyRawConfig, configDataMap != null ? configDataMap.toString() : ""));

      dataMap.putString(labelKey, labelBuilder.toString());

      wearableAPIHelper.putDataMap(pathMetrics, dataMap, null);
   }

   /**
    * Unlike the other events, the label is the anonymous installation ID rather than a key=value
    * list, and the count goes in a separate long value entry with no session ID or timestamp.
    */
   public void addMetricsComplicationCountChanged(Context context, WearableAPIHelper wearableAPIHelper, int complicationCount) {
      String pathMetrics = getMetricsActionDataLayerPath(context, wearableAPIHelper.getLocalNodeId(), false);
      DataMap dataMap = new DataMap();
      String typeKey = context.getString(R.string.metrics_key_type);
      String typeData = context.getString(R.string.metrics_action_type_changed_complication_count);
      dataMap.putString(typeKey, typeData);
      String labelKey = context.getString(R.string.metrics_key_label);
      String uuid = getUniqueId(context);
      dataMap.putString(labelKey, uuid);
      String valueKey = context.getString(R.string.metrics_key_value);
      dataMap.putLong(valueKey, complicationCount);
      wearableAPIHelper.putDataMap(pathMetrics, dataMap, null);
   }

   /**
    * Add a metrics event for when a complication has been tapped.
    *
    * @param context
    * @param wearableAPIHelper
    * @param complication
    */
   public void addMetricsTappedComplicationEvent(Context context, WearableAPIHelper wearableAPIHelper, ComplicationRenderer complication) {
      // A null complication, or one without a settings model, stays UNKNOWN unless it is a
      // TimeComplicationRenderer; a model that itself reports UNKNOWN also leads to no event.
      ComplicationType complicationType = ComplicationType.UNKNOWN;
      if (complication != null && complication.getSettingsModel() != null) {
         complicationType = complication.getSettingsModel().getComplicationType();
      } else if (complication instanceof TimeComplicationRenderer) {
         // Time complication is special and doesn't have a configuration object.
         complicationType = ComplicationType.TIME;
      }

      // Only add events for complications that are not empty.
      if (complicationType != ComplicationType.UNKNOWN) {
         String pathMetrics = getMetricsActionDataLayerPath(context, wearableAPIHelper.getLocalNodeId(), false);
         DataMap dataMap = new DataMap();
         String typeKey = context.getString(R.string.metrics_key_type);
         String typeData = context.getString(R.string.metrics_action_type_tapped_complication);
         dataMap.putString(typeKey, typeData);
         String labelKey = context.getString(R.string.metrics_key_label);
         StringBuilder labelBuilder = new StringBuilder();

         String labelKeySessionId = context.getString(R.string.metrics_label_key_session_id);
         labelBuilder.append(getMetricsKeyValuePair(labelKeySessionId, mSessionId));

         String labelKeyTimestamp = context.getString(R.string.metrics_label_key_timestamp);
         labelBuilder.append(getMetricsKeyValuePair(labelKeyTimestamp, Long.toString(System.currentTimeMillis())));

         String labelKeyComplicationType = context.getString(R.string.metrics_label_key_complication_type);
         // Sends the type's toString in lower case, so "TIME" is sent as "time".
         labelBuilder.append(getMetricsKeyValuePair(labelKeyComplicationType, complicationType.toString().toLowerCase()));

         dataMap.putString(labelKey, labelBuilder.toString());

         wearableAPIHelper.putDataMap(pathMetrics, dataMap, null);
      }
   }

   /**
    * Add a metrics event for when the phone setup shortcut has been tapped.
    *
    * @param context
    * @param wearableAPIHelper
    */
   public void addMetricsPhoneSetupEvent(Context context, WearableAPIHelper wearableAPIHelper) {
      // The label carries only the session ID and the timestamp, and the path always uses the
      // local node.
      String pathMetrics = getMetricsActionDataLayerPath(context, wearableAPIHelper.getLocalNodeId(), false);

      DataMap dataMap = new DataMap();
      String typeKey = context.getString(R.string.metrics_key_type);
      String typeData = context.getString(R.string.metrics_action_type_menu_phone_setup);
      dataMap.putString(typeKey, typeData);

      String labelKey = context.getString(R.string.metrics_key_label);
      StringBuilder labelBuilder = new StringBuilder();

      String labelKeySessionId = context.getString(R.string.metrics_label_key_session_id);
      labelBuilder.append(getMetricsKeyValuePair(labelKeySessionId, mSessionId));

      String labelKeyTimestamp = context.getString(R.string.metrics_label_key_timestamp);
      labelBuilder.append(getMetricsKeyValuePair(labelKeyTimestamp, Long.toString(System.currentTimeMillis())));

      dataMap.putString(labelKey, labelBuilder.toString());

      wearableAPIHelper.putDataMap(pathMetrics, dataMap, null);
   }

   /**
    * Builds prefix/nodeId/bits+actions/millis, taking the wearable prefix when isCompanion is
    * false. No slash is added between BITS and the actions string, so that resource supplies any
    * separator itself.
    */
   private String getMetricsActionDataLayerPath(Context context, String nodeId, boolean isCompanion) {
      String destinationString = isCompanion ? context.getString(R.string.metrics_path_companion) : context.getString(R.string.metrics_path_wearable);
      String metricsActionParam = context.getString(R.string.metrics_path_actions);
      // Example: prefix "/p", node "n1", actions "/a" and time 1000 give "/p/n1/bits/a/1000"; the
      // timestamp gives each event its own path unless two events share a millisecond.
      return String.format("%s/%s/%s%s/%s", destinationString, nodeId, BITS, metricsActionParam, Long.toString(System.currentTimeMillis()));
   }

   /**
    * Example: "k" and "v" give "k=v;". Values are inserted as they are, and String.format writes a
    * null value as "null".
    */
   private String getMetricsKeyValuePair(String key, String value) {
      return String.format("%s=%s;", key, value);
   }
}
