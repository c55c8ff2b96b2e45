/*
 * Holds the persisted settings for one watch-face complication: an identifier, a DataMap of
 * options, an order, a permission flag, its type and whether it is enabled. Gson turns it to and
 * from JSON under the SerializedName keys, and equality rests on the UUID alone.
 */
package com.lanvavik.watchfaces.bits.common.models;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanvavik.watchfaces.bits.common.ComplicationType;

import java.util.UUID;

public class BitsComplicationSettingsModel {

    /**
     * The UUID of the complication settings model.
     */
    @SerializedName("uuid")
    private String mUUID = null;

    @SerializedName("settings")
    private DataMap mSettings = new DataMap();

    @SerializedName("order")
    private int mOrder = 0;

    @SerializedName("permission")
    private boolean mHasPermission = false;

    @SerializedName("complication_type")
    private ComplicationType mComplicationType;

    @SerializedName("enabled")
    private boolean mIsEnabled;

    /**
     * Generates a fresh random UUID, so each model built this way is distinct under equals.
     */
    public BitsComplicationSettingsModel(ComplicationType type) {
        this(UUID.randomUUID().toString(), type);
    }

    public BitsComplicationSettingsModel(String uuid, ComplicationType type) {
        mComplicationType = type;
        mUUID = uuid;

        // New models start disabled; createEmptyModel enables only the ones it wants shown.
        this.setEnabled(false);
    }

    public DataMap getSettings() {
        // Gson builds this class without running a constructor, since it has no no-arg one, so
        // field initialisers are skipped and a JSON without settings leaves this null; a new
        // DataMap is created on first read.
        if (mSettings == null) {
            mSettings = new DataMap();
        }
        return mSettings;
    }

    public void setSettings(DataMap settings) {
        mSettings = settings;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public ComplicationType getComplicationType() {
        // Same case for the type: a missing or unrecognised value reads back as UNKNOWN, which is
        // then stored.
        if (mComplicationType == null) {
            mComplicationType = ComplicationType.UNKNOWN;
        }
        return mComplicationType;
    }

    public boolean hasPermission() {
        return mHasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        mHasPermission = hasPermission;
    }

    public static BitsComplicationSettingsModel fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BitsComplicationSettingsModel.class);
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object != null) {
            if (this == object) {
                isEqual = true;
            } else if (object instanceof BitsComplicationSettingsModel) {
                BitsComplicationSettingsModel that = (BitsComplicationSettingsModel)object;
                // Only the UUID is compared, so two models with different settings but the same
                // UUID are equal, and two with null UUIDs are equal too.
                isEqual = hasUUID(that.mUUID);
            }
        }

        return isEqual;
    }

    public boolean hasUUID(String uuid) {
        //mUUID may be null, so it needs to be checked before comparing.
        if (mUUID == null) {
            return uuid == null;
        }

        return mUUID.equals(uuid);
    }
}
