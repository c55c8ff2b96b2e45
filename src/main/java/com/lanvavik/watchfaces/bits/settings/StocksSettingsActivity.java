/*
 * Searches for a stock symbol typed into a search view and, when the quote service knows it,
 * returns the complication settings model with that symbol stored. onCreate wires the search view,
 * rebuilds the model from the JSON extra, then hands its own intent to onNewIntent, where each
 * search query arrives. findStock sends an encoded query asynchronously. A result goes through
 * onStockFound, which checks for a price before onStockSelected writes the symbol, sets the result
 * intent and finishes. A failed request only shows a toast, and a result without data shows the
 * not-found view, leaving the user here to try again.
 */
package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.YahooFinanceApi;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote.Root;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StocksSettingsActivity extends Activity {
    private static final String TAG = StocksSettingsActivity.class.getSimpleName();
    /**
     * Default endpoint; if the system property bits.yql.url is set, it replaces this when the
     * adapter is built.
     */
    private static final String YAHOO_FINANCE_YQL_URL = "https://query.yahooapis.com/v1/public";

    // Bits settings model
    private BitsComplicationSettingsModel mModel;

    /**
     * Built on each search intent, so findStock must only run after onNewIntent has set it.
     */
    private YahooFinanceApi mYahooFinanceApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stocks_settings);

        if(getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setUpSearchView();

        // Unflatten the BitsComplicationSettingsModel
        Intent intent = getIntent();
        try {
            // If this throws NullPointerException, the model stays null and only a warning is
            // logged.
            mModel = BitsComplicationSettingsModel.fromJson(intent.getStringExtra("extra_settings_model"));
        } catch(NullPointerException npe) {
            Log.w(TimeZoneSettingsActivity.class.getSimpleName(), "No BitsComplicationSettingsModel in the Intent.");
        }

        // Passing the launch intent through the same path means an activity started directly with
        // a search action runs that search at once.
        onNewIntent(intent);
    }

    /**
     * The search view's query comes here: this activity is single top, so the instance that holds
     * the model gets it and its result goes to the screen that started it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Any other action, such as a plain launch, does nothing here.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("bits.yql.url", YAHOO_FINANCE_YQL_URL))
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .build();
            mYahooFinanceApi = restAdapter.create(YahooFinanceApi.class);

            String query = intent.getStringExtra(SearchManager.QUERY);
            findStock(query);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    /**
     * Search stuff
     */

    private void setUpSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) findViewById(R.id.stock_settings_search_view);
        // Links the view to this activity's searchable configuration, so a submitted query comes
        // back as a search intent instead of being handled in place.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
    }

    private void findStock(final String symbol) {
        try {
            // URLEncoder turns spaces into plus signs, and the next line rewrites them as %20. A
            // plus sign in the symbol itself is already %2B, so that line leaves it alone. For
            // symbol AAPL, the fragment where symbol="AAPL" becomes where%20symbol%3D%22AAPL%22.
            String query = URLEncoder.encode(String.format("select * from yahoo.finance.quote where symbol=\"%s\"", symbol), "utf-8");
            query = query.replace("+", "%20");

            // Appended after encoding because it is already percent-encoded and would otherwise be
            // encoded a second time.
            String queryOptions = "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

            query = query + queryOptions;
            mYahooFinanceApi.yql(query, new Callback<Root>() {
                @Override
                public void success(Root root, Response response) {
                    // A response without query or results shows the not-found view.
                    if(root.getQuery() != null && root.getQuery().getResults() != null) {
                        Gson gson = new GsonBuilder().create();
                        // The quote is turned back into JSON here and parsed again in onStockFound
                        // to check its price.
                        String quoteJson = gson.toJson(root.getQuery().getResults().getQuote());
                        onStockFound(symbol, quoteJson);
                    } else {
                        showErrorMessage();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    onStockNotFound(symbol, error);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, String.format("Error getting stocks listing (%s) from Yahoo API: %s", symbol, e.toString()));
        }
    }
    private void onStockFound(String symbol, String quoteJson) {
        Log.d(TAG, String.format("Found stock for symbol (%s)", symbol));

        // A symbol that the service does not know comes back as a quote without a price.
        if (new Gson().fromJson(quoteJson, Root.Quote.class).getLastTradePriceOnly() != null) {
            onStockSelected(symbol);
        } else {
            showErrorMessage();
        }
    }
    private void onStockNotFound(String symbol, RetrofitError error) {
        Log.d(TAG, String.format("Could not find stock for symbol (%s) from Yahoo API: %s", symbol, error.toString()));

        String message = String.format("Could not find stock for symbol (%s)", symbol);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    private void showErrorMessage() {
        // The view is only made visible here; nothing on this screen hides it again.
        findViewById(R.id.stock_settings_not_found).setVisibility(View.VISIBLE);
    }
    private void onStockSelected(String symbol) {
        String dataKey = getString(R.string.stocks_complication_settings_data_key_symbol);
        mModel.getSettings().putString(dataKey, symbol);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_settings_model", mModel.toJson());
        // The complication type extra from the starting intent is copied back unchanged, alongside
        // the updated model JSON.
        resultIntent.putExtra("extra_type", getIntent().getSerializableExtra("extra_type"));
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
