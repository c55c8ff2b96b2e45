package com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote;

import com.google.gson.annotations.SerializedName;

/**
 * A YQL answer for the yahoo.finance.quote table: {"query": {"results": {"quote": {...}}}}.
 * Results are null when no row matched.
 */
public class Root {

    @SerializedName("query")
    private Query mQuery;

    public Query getQuery() {
        return mQuery;
    }

    public static class Query {
        @SerializedName("results")
        private Results mResults;

        public Results getResults() {
            return mResults;
        }
    }

    public static class Results {
        @SerializedName("quote")
        private Quote mQuote;

        public Quote getQuote() {
            return mQuote;
        }
    }

    /**
     * Field names are the table's column names, as the watch's stocks renderer reads them.
     */
    public static class Quote {
        private String AverageDailyVolume;
        private String Change;
        private String DaysLow;
        private String DaysHigh;
        private String YearLow;
        private String YearHigh;
        private String MarketCapitalization;
        private String LastTradePriceOnly;
        private String DaysRange;
        private String Name;
        private String Symbol;
        private String Volume;
        private String StockExchange;

        public String getLastTradePriceOnly() {
            return LastTradePriceOnly;
        }
    }
}
