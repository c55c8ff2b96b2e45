package com.lanvavik.watchfaces.common.wearable.data.stocks;

import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote.Root;

/**
 * A stock answer: the quote, or null when the phone found none.
 */
public class StocksModel {

    private final Root.Quote mQuote;

    public StocksModel(Root.Quote quote) {
        mQuote = quote;
    }

    public Root.Quote getQuote() {
        return mQuote;
    }
}
