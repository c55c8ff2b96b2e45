/*
 * Shows a stock quote in a complication, using a StocksClient that exists only while the renderer
 * is in the layout. onAddedToLayout creates the client and then calls onSettingsChanged, so the
 * configured symbol is fetched at once with a forced request. After that, minute or hour ticks
 * fetch the same symbol unforced, but only while permission is held. Each quote arrives in
 * onWatchDataUpdated and is stored locally as JSON. The permission callbacks push the settings
 * model to the data layer only when the stored flag actually flips.
 */
package com.lanvavik.watchfaces.bits.watchfacebits.renderers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.BitsRendererPlatform;
import com.lanvavik.watchfaces.bits.common.renderers.StocksComplicationRenderer;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.stocks.StocksClient;
import com.lanvavik.watchfaces.common.wearable.data.stocks.StocksModel;

import java.util.List;

/**
 * Displays the current stock price for a given symbol within a complication.
 */
public class WearableStocksComplicationRenderer
        extends StocksComplicationRenderer
        implements WatchDataListener<StocksModel> {

    /**
     * Null before onAddedToLayout and after onWillRemoveFromLayout, and every use checks for null
     * first.
     */
    private StocksClient mStocksClient;
    private final MessageMediator mMessageMediator;
    /**
     * Resolved once from resources in the constructor, then used as the key for reading the symbol
     * out of the settings bundle.
     */
    private String mSettingsDataKey;

    public WearableStocksComplicationRenderer(BitsComplicationSettingsModel initialSettings,
                                              BitsRendererPlatform platform,
                                              MessageMediator messageMediator) {

        super(initialSettings, platform);

        mMessageMediator = messageMediator;
        mSettingsDataKey = platform.getResourceContext(this)
                .getString(R.string.stocks_complication_settings_data_key_symbol);
    }

    @Override
    public List<String> getRequiredWearablePermissions() {
        // Before the client exists this returns null, so permissions are only reported while the
        // renderer is in the layout.
        return (mStocksClient != null) ?
                mStocksClient.getRequiredWearablePermissions() : null;
    }

    @Override
    public List<String> getRequiredCompanionPermissions() {
        return (mStocksClient != null) ?
                mStocksClient.getRequiredCompanionPermissions() : null;
    }

    @Override
    public void onAddedToLayout() {
        super.onAddedToLayout();
        WatchDataContext watchDataContext = new WatchDataContext(getContext(),
                getSharedWearableAPIHelper().getGoogleApiClient());
        // The client must be created before the next call, because onSettingsChanged sends a quote
        // request only when mStocksClient is non-null.
        mStocksClient = new StocksClient(watchDataContext, this, mMessageMediator);

        // Make an initial stock quote request using the current settings.

        onSettingsChanged(getSettingsModel());
    }

    @Override
    public void onWillRemoveFromLayout() {
        super.onWillRemoveFromLayout();

        // Release the client once the complication is removed from the layout.

        if (mStocksClient != null) {
            mStocksClient.onDestroy();
            // Clearing the reference makes later ticks and settings changes skip their requests,
            // and makes the permission getters return null.
            mStocksClient = null;
        }
    }

    @Override
    public void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {

        // Currently we piggyback on the host watch face whether minute or hour has changed.

        boolean shouldRequestData = mStocksClient != null &&
                hasPermission() &&
                (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime));

        // Ticks pass false, unlike the forced request after a settings change, and they also
        // require hasPermission().
        if (shouldRequestData) {
            mStocksClient.requestStockQuote(mSymbol, false);
        }
    }

    @Override
    public void onWatchDataUpdated(StocksModel model) {
        //convert stock data to JSON
        Gson gson = new GsonBuilder().create();
        // The quote is serialized with Gson and stored as one string under STOCKS_DATA /
        // STOCK_QUOTE.
        putStringLocal(BitsDataUri.STOCKS_DATA,
                BitsDataKey.STOCK_QUOTE,
                gson.toJson(model.getQuote()),
                null);
    }

    @Override
    public void onPermissionGranted() {
        // The push happens only on a real change from denied to granted, so repeated grant
        // callbacks do nothing.
        if (!hasPermission()) {
            setHasPermission(true);
            mRendererPlatform.pushSettingsModelToDataLayer();
        }
    }

    @Override
    public void onPermissionDenied() {
        if (hasPermission()) {
            setHasPermission(false);
            mRendererPlatform.pushSettingsModelToDataLayer();
        }
    }

    @Override
    public void onSettingsChanged(BitsComplicationSettingsModel settingsModel) {
        super.onSettingsChanged(settingsModel);

        String newSymbol = settingsModel.getSettings().getString(mSettingsDataKey);
        // Null or empty values fall back to DEFAULT_STOCK_SYMBOL; for example "" becomes the
        // default, while a value of " " is kept as it is.
        boolean isValidString = newSymbol != null && !"".equals(newSymbol);
        mSymbol = isValidString ? newSymbol : DEFAULT_STOCK_SYMBOL; // Use sanitized symbol string

        // This request is forced (true) so that a newly chosen symbol is fetched straight away.
        if (mStocksClient != null)
            mStocksClient.requestStockQuote(mSymbol, true);
    }
}
