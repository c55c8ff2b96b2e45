package com.lanvavik.watchfaces.bits.common;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyle;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleDefault;
import com.lanvavik.watchfaces.bits.common.styles.ColorOption;

import org.junit.Test;

public class BitsDataMapUtilityTest {

    /**
     * The phone sends its configuration as DataMap bytes (BitsConfigActivity.pushConfigurationChange)
     * and the watch rebuilds the model from them (WatchFaceBits.onMessageReceived): the chosen colour
     * and a complication's numeric setting come back through the model's JSON, where numbers turn
     * into doubles, as the style and the settings screens read them.
     */
    @Test
    public void configurationSentAsBytesRebuildsTheChosenStyleAndSettings() {
        BitsSettingsModel model = BitsSettingsModel.createEmptyModel(true);
        BitsStyleDefault style = new BitsStyleDefault();
        ColorOption tealBackground = style.getColorOptions().get(11);
        style.setColorOption(tealBackground);
        style.mergeToModel(model.getStyleSettings());
        BitsComplicationSettingsModel timeZone = model.getComplicationSettingsModels().get(2);
        timeZone.getSettings().putInt("time_zone_index", 17);

        DataMap sent = new DataMap();
        BitsDataMapUtility.putSettingsModelToDataMap(model, sent);
        BitsSettingsModel received = BitsDataMapUtility.getModelFromDataMap(DataMap.fromByteArray(sent.toByteArray()));

        BitsStyle rebuilt = received.createStyleFromStyleSettings();
        assertEquals(tealBackground.getColor(), rebuilt.getBackgroundColor());
        assertEquals(BitsStyleDefault.BASE_HIGHLIGHT_COLOR, rebuilt.getHighlightColor());
        BitsComplicationSettingsModel receivedTimeZone = received.getComplicationSettingsModels().get(2);
        assertEquals(timeZone.getComplicationType(), receivedTimeZone.getComplicationType());
        assertEquals(17, (int) receivedTimeZone.getSettings().getDouble("time_zone_index", 92.0d));
    }
}
