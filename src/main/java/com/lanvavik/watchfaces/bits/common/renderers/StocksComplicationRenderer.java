package com.lanvavik.watchfaces.bits.common.renderers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.bits.common.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.bits.common.models.BitsDataUri;
import com.lanvavik.watchfaces.bits.common.renderers.specs.StocksComplicationSpec;

import java.lang.reflect.Type;

/**
 * Renderer for stocks complication
 */
public class StocksComplicationRenderer extends ProgressComplicationRenderer {

    /**
     * Shown until the first quote arrives.
     */
    protected static final String DEFAULT_STOCK_SYMBOL = "GOOG";

    /**
     * Size specifications for rendering the complication
     */
    private StocksComplicationSpec mSpec = new StocksComplicationSpec();

    /**
     * The stock symbol
     */
    protected String mSymbol = DEFAULT_STOCK_SYMBOL;

    /**
     * Ellipsis string
     */
    private String mEllipsisText = "";

    /**
     * The value of a stock
     */
    private float mStockValue = 0f;

    /**
     * The value difference between the last transaction, and a previous transaction
     */
    private float mStockValueChange = 0f;

    /**
     * The percent difference between the last transaction, and a previous transaction
     */
    private float mStockValuePercentChange = 0f;

    /**
     * Whether or not the market is closed.
     */
    private boolean mMarketClosed = false;

    /**
     * Text that shows when the market is closed.
     */
    private String mMarketClosedText = "";

    /**
     * The stock value change rectangle
     */
    private Rect mValueChangeRect = new Rect();

    /**
     * Create a {@link com.lanvavik.watchfaces.bits.common.renderers.StocksComplicationRenderer}.
     *
     * @param settings         The settings model to base the complication settings off of.
     * @param rendererPlatform The platform implementation for renderer functions. @see BitsRendererPlatform
     */
    public StocksComplicationRenderer(BitsComplicationSettingsModel settings, BitsRendererPlatform rendererPlatform) {
        super(settings, rendererPlatform);

        // Load the proper ellipsis
        mEllipsisText = getContext().getString(R.string.ellipsis);
        // Both strings are loaded once here and reused on every redraw.
        mMarketClosedText = getContext().getString(R.string.stocks_complication_label_market_closed);
    }

    @Override
    public BitsDataUri getSupportedDataPath() {
        return BitsDataUri.STOCKS_DATA;
    }

    @Override
    public void applyLayoutProperties(float diameterPixels, float displaySurfaceSize, int layoutComplicationCount, ComplicationLayoutSize complicationLayoutSize) {
        super.applyLayoutProperties(diameterPixels, displaySurfaceSize, layoutComplicationCount, complicationLayoutSize);

        // Update the spec with properties (Note that the offscreen canvas is updated after this)
        mSpec.updateSpec(displaySurfaceSize, complicationLayoutSize);

        // Finally, update the offscreen canvas for rendering later
        updateOffscreenCanvas();
    }

    /**
     * Updates the offscreen canvas layer to be blitted onto screen when drawing.
     */
    private void updateOffscreenCanvas() {

        // Clear the canvas layer to start over (or it will just keep painting on top)
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // XXL draws an extra value-change line and uses its own paints, so it is laid out
        // separately.
        if (mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
            drawXXLLayout();
        } else {
            // Drawing exceptions in non-XXL layouts are printed and swallowed, so the canvas may
            // be left partly drawn. The XXL branch has no such guard.
            try {
                // Draw the symbol text (chopped off if too long)
                String symbolString = getStockSymbolChopped(mSpec.getSymbolYOffsetToTop());
                mCanvas.drawText(symbolString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getSymbolYOffsetToBottom(), mSpec.getSymbolPaint());

                // Draw the value text for L and XL
                if (mComplicationLayoutSize == ComplicationLayoutSize.L || mComplicationLayoutSize == ComplicationLayoutSize.XL) {
                    String valueString = getStockValueDisplayString();
                    mCanvas.drawText(valueString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getValueYOffsetToBottom(), mSpec.getValuePaint());
                } else if (mMarketClosed) {
                    // For all other layouts, the value is shown in the percent change view when the market is closed.
                    String valueString = getStockValueDisplayString();
                    mCanvas.drawText(valueString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getPercentChangeTextYOffsetToBottom(), mSpec.getPercentChangePaintSmall());
                }

                // Draw the XXL, L and XL percent change layouts
                if (mComplicationLayoutSize == ComplicationLayoutSize.L || mComplicationLayoutSize == ComplicationLayoutSize.XL || mComplicationLayoutSize == ComplicationLayoutSize.XXL) {
                    String changeString = getStockPercentChangeDisplayString();
                    mCanvas.drawText(changeString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getPercentChangeTextYOffsetToBottom(), mSpec.getPercentChangePaintLarge());
                } else if (!mMarketClosed) {
                    // Other layouts only show market open percent change
                    String changeString = getStockPercentChangeDisplayString();
                    mCanvas.drawText(changeString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getPercentChangeTextYOffsetToBottom(), mSpec.getPercentChangePaintSmall());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Updates the offscreen canvas for the XXL layout in special detail
     */
    private void drawXXLLayout() {
        // The closed layout uses separate offsets because there is one fewer line of text: no
        // change line, and "market closed" replaces the percentage.
        if (mMarketClosed) {
            // Draw the symbol text (chopped off if too long)
            String symbolString = getStockSymbolChopped(mSpec.getSymbolYOffsetToTop());
            mCanvas.drawText(symbolString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getSymbolClosedYOffsetToBottom(), mSpec.getSymbolPaint());

            // Draw the value of the stock
            String valueString = getStockValueDisplayString();
            mCanvas.drawText(valueString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getValueClosedYOffsetToBottom(), mSpec.getValuePaint());

            // Draw the "market closed" text bottom circular
            mCanvas.drawText(mMarketClosedText, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getMarketClosedTextYOffsetToBottom(), mSpec.getMarketClosedPaintXxl());
        } else {
            // Draw the symbol text (chopped off if too long)
            String symbolString = getStockSymbolChopped(mSpec.getSymbolYOffsetToTop());
            mCanvas.drawText(symbolString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getSymbolYOffsetToBottom(), mSpec.getSymbolPaint());

            // Draw the value of the stock
            String valueString = getStockValueDisplayString();
            mCanvas.drawText(valueString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getValueYOffsetToBottom(), mSpec.getValuePaint());

            // Draw the increase/decrease
            drawStockValueChangeDisplayString();

            // Draw the XXL percent change view (bottom circular)
            String changeString = getStockPercentChangeDisplayString();
            mCanvas.drawText(changeString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getPercentChangeTextYOffsetToBottom(), mSpec.getPercentChangePaintXxl());
        }
    }

    /**
     * Returns a string that is does not exceed the current symbol bounds, and will be ellipsized.
     * For example, "APPLE" may return "APP...".
     *
     * @param yOffset Offset on the y-axis for the symbol text from the top (this is a flat
     *                representation, it is only used to determine the y-offset diameter when
     *                calculating the title text bounds and could be lower than 0)
     */
    private String getStockSymbolChopped(float yOffset) {

        String symbol = mSymbol;

        // Get the title bounds
        yOffset = Math.abs(yOffset);
        // Usable width is the chord of the complication circle at the symbol's height, 2·√(r² −
        // y²), less a margin on each side. For example, diameter 200 and yOffset 60 give 2·√(100²
        // − 60²) = 160 before margins. If |yOffset| exceeds the radius the root is NaN, the
        // comparison below is false, and the symbol comes back untruncated.
        float maxLength = 2 * (float) Math.sqrt((Math.pow(mDiameterPixels / 2f, 2) - Math.pow(yOffset, 2)));
        float margin = mSpec.getSymbolTextMargin() * 2;
        maxLength -= margin;

        // The length of the string as it is drawn with its current font and size
        float measured = mSpec.getSymbolPaint().measureText(symbol);

        // Need to truncate?
        if (measured > maxLength) {

            // Create the title string with ellipsis or truncate if too long
            String titleWithEllipsis = symbol + mEllipsisText;

            // Eat it away a char at a time, and add ellipsis until it fits.
            while (symbol.length() > 0 && measured > maxLength) {
                // Drop one character per pass and re-measure with the ellipsis appended. The loop
                // always runs at least once because the full symbol was already too wide.
                symbol = symbol.substring(0, symbol.length() - 1);
                titleWithEllipsis = symbol + mEllipsisText;
                measured = mSpec.getSymbolPaint().measureText(titleWithEllipsis);
            }

            // Skip the ellipsis if symbol becomes empty
            if (symbol.length() > 0) {
                // A symbol cut down to nothing is returned as an empty string rather than a bare
                // ellipsis.
                symbol = titleWithEllipsis;
            }
        }

        return symbol;
    }

    /**
     * Returns a string to display for the current stock value
     */
    private String getStockValueDisplayString() {

        String valueString;

        if (Math.abs(mStockValue) >= 1000) {
            // Values of 1000 or more are shown as grouped integers, truncated by the cast. For
            // example, 1234.9 shows as "1,234" and 99.95 as "100.0". Grouping and decimal marks
            // follow the default locale.
            valueString = String.format("%,d", (int) mStockValue);
        } else {
            valueString = String.format("%.1f", mStockValue);
        }

        return valueString;
    }

    /**
     * Draws the string to display for the current stock value change
     */
    private void drawStockValueChangeDisplayString() {

        if (!mMarketClosed) {

            // Just like percent change, make the string format nicer to read
            String changeString;
            float absStockValueChange = Math.abs(mStockValueChange);
            if (absStockValueChange >= 1000) {
                // No sign flag here because the arrow shows direction. Negative values still carry
                // their own minus sign.
                changeString = String.format("%,d", (int) mStockValueChange);
            } else if (absStockValueChange >= 10) {
                changeString = String.format("%.1f", mStockValueChange);
            } else {
                changeString = String.format("%.2f", mStockValueChange);
            }

            // Use the appropriate arrow
            String arrowString = "";
            // A zero change gets no arrow; its empty string measures as width 0, so only the
            // number is centred.
            if (mStockValueChange > 0) {
                arrowString = "\u25B2";
            } else if (mStockValueChange < 0) {
                arrowString = "\u25BC";
            }

            // Measure the arrow
            mSpec.getValueChangeArrowPaintXxl().getTextBounds(arrowString, 0, arrowString.length(), mValueChangeRect);
            float arrowStringLength = mValueChangeRect.width();

            // Measure the change
            mSpec.getValueChangePaintXxl().getTextBounds(changeString, 0, changeString.length(), mValueChangeRect);
            float changeStringLength = mValueChangeRect.width();

            // Combine these together and find the center
            float stringLength = arrowStringLength + changeStringLength + StocksComplicationSpec.SPEC_VALUE_CHANGE_SPACING;
            float halfStringLength = stringLength / 2f;

            // Draw the arrow
            float arrowStringCenter = mRenderSurfaceCenter.x - halfStringLength + (arrowStringLength / 2f);
            mCanvas.drawText(arrowString, arrowStringCenter, mRenderSurfaceCenter.y + mSpec.getValueChangeArrowYOffsetToBottom(), mSpec.getValueChangeArrowPaintXxl());

            // Draw the change
            float changeStringCenter = mRenderSurfaceCenter.x + halfStringLength - (changeStringLength / 2f);
            mCanvas.drawText(changeString, changeStringCenter, mRenderSurfaceCenter.y + mSpec.getValueChangeYOffsetToBottom(), mSpec.getValueChangePaintXxl());

        } else {
            // With the market closed the change line shows a centred placeholder with no arrow.
            String changeString = "- -";
            mCanvas.drawText(changeString, mRenderSurfaceCenter.x, mRenderSurfaceCenter.y + mSpec.getValueChangeYOffsetToBottom(), mSpec.getValueChangePaintXxl());
        }
    }

    /**
     * Returns a string to display for the current stock percent change
     */
    private String getStockPercentChangeDisplayString() {

        // Default change string
        String changeString = "- -";

        // Percent changes are irrelevant with the market closed
        if (!mMarketClosed) {

            // Display the percent amount above or below 0
            float absPercentChange = Math.abs(mStockValuePercentChange);
            if (absPercentChange >= 1000) {
                // The sign is always shown. For example, 1234 gives "+1,234%", 12.34 gives
                // "+12.3%" and -0.5 gives "-0.50%".
                changeString = String.format("%+,d%%", (int) mStockValuePercentChange);
            } else if (absPercentChange >= 10) {
                changeString = String.format("%+.1f%%", mStockValuePercentChange);
            } else {
                changeString = String.format("%+.2f%%", mStockValuePercentChange);
            }
        }

        return changeString;
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);

        // Override the renderer colors with flat color overrides
        mSpec.updateColors(getCurrentWatchMode());

        // Update the layer with the updated color overrides
        updateOffscreenCanvas();
    }

    @Override
    public void onBitsDataChanged(BitsDataUri path, DataMap dataMap) {
        super.onBitsDataChanged(path, dataMap);

        // Stocks data was sync'd
        if (path.equals(BitsDataUri.STOCKS_DATA)) {
            applyDataMap(dataMap);
        }
    }

    /**
     * Updates the view data based on the data map keys
     */
    private void applyDataMap(DataMap dataMap) {

        // Without the quote key no fields change, but the canvas is still redrawn below.
        if (dataMap.containsKey(BitsDataKey.STOCK_QUOTE.toString())) {
            String quoteJson = dataMap.getString(BitsDataKey.STOCK_QUOTE.toString());

            // Convert this json string into a stock quote
            Gson gson = new GsonBuilder().create();
            Type quoteType = new TypeToken<Quote>() {
            }.getType();
            // Gson returns null for a null or empty JSON string, which leads to the closed-market
            // branch below.
            Quote quote = gson.fromJson(quoteJson, quoteType);

            // Update the view model
            if (quote != null) {
                mSymbol = quote.getSymbol();
                // A missing price is shown as 0. A non-numeric price or change string makes
                // parseFloat throw NumberFormatException out of this method.
                mStockValue = (quote.getLastTradePriceOnly() == null) ? 0f : Float.parseFloat(quote.getLastTradePriceOnly());
                // A missing change field is the only signal that the market is closed.
                mMarketClosed = (quote.getChange() == null);
                // While closed, the previous change and percent values are kept but not displayed,
                // since both change strings fall back to "- -".
                if (!mMarketClosed) {
                    mStockValueChange = Float.parseFloat(quote.getChange());
                    float lastValue = mStockValue - mStockValueChange;
                    mStockValuePercentChange = ((mStockValue - lastValue) / lastValue) * 100f;
                }
            } else {
                // An unparseable quote keeps the previous symbol and value and only switches to
                // the closed display.
                mMarketClosed = true;
            }
        }

        // Finished updating quotes data, redraw
        updateOffscreenCanvas();
    }

    /**
     * Field names are capitalised to match the JSON keys, since the Gson builder above maps field
     * names directly with no naming policy.
     */
    private class Quote {

        @Expose
        private String AverageDailyVolume;
        @Expose
        private String Change;
        @Expose
        private String DaysLow;
        @Expose
        private String DaysHigh;
        @Expose
        private String YearLow;
        @Expose
        private String YearHigh;
        @Expose
        private String MarketCapitalization;
        @Expose
        private String LastTradePriceOnly;
        @Expose
        private String DaysRange;
        @Expose
        private String Name;
        @Expose
        private String Symbol;
        @Expose
        private String Volume;
        @Expose
        private String StockExchange;

        public String getAverageDailyVolume() {
            return AverageDailyVolume;
        }

        public void setAverageDailyVolume(String AverageDailyVolume) {
            this.AverageDailyVolume = AverageDailyVolume;
        }

        public String getChange() {
            return Change;
        }

        public void setChange(String Change) {
            this.Change = Change;
        }

        public String getDaysLow() {
            return DaysLow;
        }

        public void setDaysLow(String DaysLow) {
            this.DaysLow = DaysLow;
        }

        public String getDaysHigh() {
            return DaysHigh;
        }

        public void setDaysHigh(String DaysHigh) {
            this.DaysHigh = DaysHigh;
        }

        public String getYearLow() {
            return YearLow;
        }

        public void setYearLow(String YearLow) {
            this.YearLow = YearLow;
        }

        public String getYearHigh() {
            return YearHigh;
        }

        public void setYearHigh(String YearHigh) {
            this.YearHigh = YearHigh;
        }

        public String getMarketCapitalization() {
            return MarketCapitalization;
        }

        public void setMarketCapitalization(String MarketCapitalization) {
            this.MarketCapitalization = MarketCapitalization;
        }

        public String getLastTradePriceOnly() {
            return LastTradePriceOnly;
        }

        public void setLastTradePriceOnly(String LastTradePriceOnly) {
            this.LastTradePriceOnly = LastTradePriceOnly;
        }

        public String getDaysRange() {
            return DaysRange;
        }

        public void setDaysRange(String DaysRange) {
            this.DaysRange = DaysRange;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getSymbol() {
            return Symbol;
        }

        public void setSymbol(String Symbol) {
            this.Symbol = Symbol;
        }

        public String getVolume() {
            return Volume;
        }

        public void setVolume(String Volume) {
            this.Volume = Volume;
        }

        public String getStockExchange() {
            return StockExchange;
        }

        public void setStockExchange(String StockExchange) {
            this.StockExchange = StockExchange;
        }

    }
}
