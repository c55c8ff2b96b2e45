/*
 * Looks up one stock quote per request and replies to the watch. A Retrofit client is built for
 * the endpoint, the YQL statement is URL-encoded by hand, and the call runs asynchronously. Its
 * callback replies with the quote as JSON, or with an empty map when there is no price or the call
 * fails.
 */
package com.lanvavik.watchfaces.common.companion.stocks;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.common.models.BitsDataKey;
import com.lanvavik.watchfaces.common.companion.CompanionRequestHandler;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.YahooFinanceApi;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote.Root;
import com.lanvavik.watchfaces.common.wearable.data.MessageMediator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Answers the quote of a stock symbol from Yahoo's YQL endpoint (the setting bits.yql.url, by
 * default the one the stocks settings name), or no quote when the symbol is not found.
 */
public class StocksRequestHandler extends CompanionRequestHandler {

    /**
     * The endpoint used when the system property bits.yql.url is unset.
     */
    private static final String YAHOO_FINANCE_YQL_URL = "https://query.yahooapis.com/v1/public";

    public StocksRequestHandler() {
        // No context is passed, and onRequest here never uses one.
        super(null, MessageMediator.STOCKS);
    }

    @Override
    protected void onRequest(final DataMap request, final WearableAPIHelper wearableAPIHelper) {
        // The adapter is built on each request, so a change to the property takes effect on the
        // next request.
        YahooFinanceApi yahooFinanceApi = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("bits.yql.url", YAHOO_FINANCE_YQL_URL))
                .build()
                .create(YahooFinanceApi.class);
        String query;
        try {
            // URLEncoder turns spaces into '+'. Because the interface sends the value unencoded,
            // those become %20. A '+' inside the symbol was already encoded as %2B, so only spaces
            // change. For example, symbol="GOOG" becomes symbol%3D%22GOOG%22.
            query = URLEncoder.encode(String.format("select * from yahoo.finance.quote where symbol=\"%s\"",
                    request.getString(MessageMediator.KEY_STOCK_SYMBOL)), "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }

        // The value is not encoded again, so each '&' here starts a separate query parameter.
        yahooFinanceApi.yql(query + "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys", new Callback<Root>() {
            @Override
            public void success(Root root, Response response) {
                DataMap data = new DataMap();
                // Gson leaves absent JSON objects null, so each level is checked. A symbol with no
                // matching row has null results.
                if (root.getQuery() != null && root.getQuery().getResults() != null
                        && root.getQuery().getResults().getQuote() != null
                        && root.getQuery().getResults().getQuote().getLastTradePriceOnly() != null) {
                    // The whole Quote is serialized under its column field names, not only the
                    // price.
                    data.putString(BitsDataKey.STOCK_QUOTE.toString(), new Gson().toJson(root.getQuery().getResults().getQuote()));
                }
                // With no price, the reply carries no STOCK_QUOTE key.
                reply(request, data, wearableAPIHelper);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network, HTTP and parse failures still get a reply, with an empty map.
                reply(request, new DataMap(), wearableAPIHelper);
            }
        });
    }
}
