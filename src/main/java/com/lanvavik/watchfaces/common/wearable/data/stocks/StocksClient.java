/*
 * Builds stock quote requests for the phone and turns each answer's data into a StocksModel.
 * requestStockQuote puts the symbol in a fresh DataMap under the stock-symbol key and passes it,
 * with the force flag, to the inherited request for the stocks kind fixed in the constructor;
 * toModel parses the quote JSON found under the stock-quote key with Gson.
 */
package com.lanvavik.watchfaces.common.wearable.data.stocks;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote.Root;
import com.lanvavik.watchfaces.common.wearable.data.CompanionDataClient;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;

/**
 * Asks the phone for a stock quote and hands each answer on as a {@link StocksModel}.
 */
public class StocksClient extends CompanionDataClient<StocksModel> {

    public StocksClient(WatchDataContext watchDataContext, WatchDataListener<StocksModel> listener,
                        MessageMediator messageMediator) {
        super(MessageMediator.STOCKS, listener, messageMediator);
    }

    public void requestStockQuote(String symbol, boolean forceRequest) {
        DataMap request = new DataMap();
        request.putString(MessageMediator.KEY_STOCK_SYMBOL, symbol);
        request(request, forceRequest);
    }

    @Override
    protected StocksModel toModel(DataMap data) {
        // When the answer has no quote string, getString gives null and Gson returns null for it,
        // so the model holds a null quote, which StocksModel reads as no quote found.
        return new StocksModel(new Gson().fromJson(data.getString(BitsDataKey.STOCK_QUOTE.toString()), Root.Quote.class));
    }
}
