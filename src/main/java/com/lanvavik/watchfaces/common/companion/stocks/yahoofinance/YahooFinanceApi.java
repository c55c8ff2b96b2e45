package com.lanvavik.watchfaces.common.companion.stocks.yahoofinance;

import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote.Root;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Yahoo's YQL endpoint. The query goes out as given: callers encode the statement and append the
 * other parameters themselves.
 */
public interface YahooFinanceApi {

    @GET("/yql")
    void yql(@Query(value = "q", encodeValue = false) String query, Callback<Root> callback);
}
