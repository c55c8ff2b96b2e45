/*
 * Keeps the whole watch-face configuration: the list of complication models, style settings and
 * active style, a per-type display order and the analog/digital flag, and serialises it with Gson.
 * The add and remove methods call notifyChange, which reports the new list size to a single
 * optional listener. The listener field is transient, so it is not written to JSON and a model
 * loaded through fromJson has none until setSettingsChangeListener is called. createEmptyModel
 * builds the default configuration for round or non-round screens.
 */
package com.lanvavik.watchfaces.bits.common.models;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleAboriginal;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleDefault;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleOptical;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class BitsSettingsModel {

    @SerializedName("complications")
    private List<BitsComplicationSettingsModel> mComplications;

    @SerializedName("style_settings")
    private DataMap mStyleSettings = new DataMap();

    @SerializedName("active_style")
    private BitsStyleType mActiveStyleType = BitsStyleType.DEFAULT;

    @SerializedName("complication_order")
    private HashMap<Integer, Integer> mComplicationOrder = new HashMap<>( 10 );

    /**
     * If true, the clock is displayed as an analog clock; otherwise the clock displays in digital mode.
     */
    @SerializedName("analog_clock")
    private boolean mAnalogClock = true;

    private transient BitsSettingsModelChangeListener mModelChangeListener;


    public BitsSettingsModel() {
        mComplications = new LinkedList<>();
    }

    /**
     *
     * @param analog Set to true to set the watch face in 'analog' mode; otherwise, 'digital' mode.
     */
    public void setAnalogClock( boolean analog ) {
        mAnalogClock = analog;
    }

    /**
     *
     * @return True, if the watch face is in 'analog' mode; otherwise 'digital' mode.
     */
    public boolean isAnalogClock() {
        return mAnalogClock;
    }

    public int getComplicationOrder( ComplicationType complicationType ) {
        // Returns 0 for a null type or for a type with no stored order; for example TIME in a
        // createEmptyModel result gives 1, while a new BitsSettingsModel() gives 0 for every type.
        return ( complicationType != null && mComplicationOrder.containsKey( complicationType.ordinal() ) ) ? mComplicationOrder.get( complicationType.ordinal() ) : 0;
    }

    public void setComplicationOrder( ComplicationType complicationType, int complicationOrder ) {
        if ( complicationType == null ) {
            // Null is rejected up front, since ordinal() on it would fail.
            throw new IllegalArgumentException( "The complication type cannot be null" );
        }
        mComplicationOrder.put( complicationType.ordinal(), complicationOrder );
    }

    public BitsStyle createStyleFromStyleSettings() {
        BitsStyle style = null;

        // Picks the style class from the active type; any other type falls back to the default
        // style, and the chosen style is then configured from the shared style settings DataMap.
        if (mActiveStyleType.equals(BitsStyleType.DEFAULT)) {
            style = new BitsStyleDefault();
        } else if (mActiveStyleType.equals(BitsStyleType.OPTICAL)) {
            style = new BitsStyleOptical();
        } else if (mActiveStyleType.equals(BitsStyleType.ABORIGINAL)) {
            style = new BitsStyleAboriginal();
        } else {
            style = new BitsStyleDefault();
        }
        style.configureWithModel(mStyleSettings);

        return style;
    }

    public BitsStyleType getActiveStyleType() {
        return mActiveStyleType;
    }

    public void setActiveStyleType(BitsStyleType activeStyleType) {
        mActiveStyleType = activeStyleType;
    }

    public DataMap getStyleSettings() {
        return mStyleSettings;
    }

    public List<BitsComplicationSettingsModel> getComplicationSettingsModels() {
        // Returns the live list itself, so changes made through it bypass notifyChange.
        return this.mComplications;
    }

    public void setSettingsChangeListener(BitsSettingsModelChangeListener modelChangeListener) {
        mModelChangeListener = modelChangeListener;
    }

    public static BitsSettingsModel createEmptyModel(boolean isRound) {
        BitsSettingsModel model = new BitsSettingsModel();

        BitsComplicationSettingsModel dateModel = new BitsComplicationSettingsModel(ComplicationType.DATE);
        BitsComplicationSettingsModel weatherModel = new BitsComplicationSettingsModel(ComplicationType.WEATHER);
        BitsComplicationSettingsModel calendarModel = new BitsComplicationSettingsModel(ComplicationType.CALENDAR);
        BitsComplicationSettingsModel stepsModel = new BitsComplicationSettingsModel(ComplicationType.STEPS);
        BitsComplicationSettingsModel emailModel = new BitsComplicationSettingsModel(ComplicationType.EMAIL);
        BitsComplicationSettingsModel callModel = new BitsComplicationSettingsModel(ComplicationType.CALLS);
        BitsComplicationSettingsModel timeZoneModel = new BitsComplicationSettingsModel(ComplicationType.TIMEZONE);
        BitsComplicationSettingsModel batteryModel = new BitsComplicationSettingsModel(ComplicationType.BATTERY);
        BitsComplicationSettingsModel stocksModel = new BitsComplicationSettingsModel(ComplicationType.STOCKS);

        // Orders run 1 to 10 across ten types, including TIME, which gets an order but no
        // complication model in the list.
        model.setComplicationOrder(ComplicationType.TIME, 1);
        model.setComplicationOrder(ComplicationType.BATTERY, 2);
        model.setComplicationOrder(ComplicationType.CALENDAR, 3);
        model.setComplicationOrder(ComplicationType.DATE, 4);
        model.setComplicationOrder(ComplicationType.CALLS, 5);
        model.setComplicationOrder(ComplicationType.EMAIL, 6);
        model.setComplicationOrder(ComplicationType.STEPS, 7);
        model.setComplicationOrder(ComplicationType.STOCKS, 8);
        model.setComplicationOrder(ComplicationType.TIMEZONE, 9);
        model.setComplicationOrder(ComplicationType.WEATHER, 10);


        // Round screens enable six complications (date, weather, calendar, steps, email, calls);
        // other screens enable only date, weather and calendar, leaving the rest disabled as
        // constructed.
        if ( isRound ) {
            dateModel.setEnabled(true);
            weatherModel.setEnabled(true);
            calendarModel.setEnabled(true);
            stepsModel.setEnabled(true);
            emailModel.setEnabled(true);
            callModel.setEnabled(true);
        } else {
            dateModel.setEnabled(true);
            weatherModel.setEnabled(true);
            calendarModel.setEnabled(true);
        }

        // Each add inserts at index 0, so the final list is reversed: stocks first, then battery,
        // time zone, calls, email, steps, calendar, weather, and date last. No listener is set
        // yet, so these adds notify nobody.
        model.addComplication(dateModel);
        model.addComplication(weatherModel);
        model.addComplication(calendarModel);
        model.addComplication(stepsModel);
        model.addComplication(emailModel);
        model.addComplication(callModel);
        model.addComplication(timeZoneModel);
        model.addComplication(batteryModel);
        model.addComplication(stocksModel);



        return model;
    }

    public void addComplication( BitsComplicationSettingsModel complication ) {
        // Defaults to the front of the list rather than the end.
        addComplication( complication, 0 );
    }

    public void addComplication( BitsComplicationSettingsModel complication, int location ) {
        // List.add throws IndexOutOfBoundsException when location is negative or above the current
        // size, and the listener is not called in that case.
        mComplications.add( location, complication );
        this.notifyChange();
    }

    public boolean removeComplication(String uuid) {
        boolean didRemoveComplication = false;

        // Removes only the first model whose UUID matches, and notifies only when something was
        // removed; a null uuid matches a model whose UUID is null.
        ListIterator<BitsComplicationSettingsModel> iter = mComplications.listIterator();
        while(iter.hasNext()){
            BitsComplicationSettingsModel settingsModel = iter.next();
            if(settingsModel.hasUUID(uuid)){
                iter.remove();
                didRemoveComplication = true;
                break;
            }
        }


        if (didRemoveComplication) {
            notifyChange();
        }

        return didRemoveComplication;
    }

    public boolean removeComplication(BitsComplicationSettingsModel complicationModel) {
        boolean didRemoveComplication = false;

        // contains and remove both use equals, which compares UUIDs, so a different instance with
        // the same UUID removes the stored one.
        if (mComplications.contains(complicationModel)) {
            mComplications.remove(complicationModel);
            didRemoveComplication = true;
            notifyChange();
        }

        return didRemoveComplication;
    }

    /**
     * Called just before this instance persists to storage.
     */
    public void willPersist() {
        //do nothing
    }

    public void notifyChange() {
        if (mModelChangeListener != null) {
            // Passes the current list size, or 0 when the list is null, as Gson can set it from a
            // JSON null.
            mModelChangeListener.onComplicationCountChanged(mComplications != null ? mComplications.size() : 0);
        }
    }


    public static BitsSettingsModel fromJson(String json) {
        Gson gson = new Gson();
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        return gson.fromJson(json, BitsSettingsModel.class);
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
