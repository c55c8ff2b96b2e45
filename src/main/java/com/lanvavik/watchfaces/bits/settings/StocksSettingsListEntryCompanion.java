/*
 * Shows a dialog with a search view where the user types a stock symbol, checks it against the
 * quote service, and stores it in the complication settings only when a price comes back.
 * showSettings builds and shows the dialog, then wires the OK button and the search view's submit
 * action to findStock. findStock locks the controls, shows progress and sends the request
 * asynchronously. handleStockFound saves the symbol, notifies the listener and closes the dialog.
 * handleStockNotFound unlocks the controls and shows the not-found view so the user can edit and
 * retry. The dialog and search view fields are shared by all these steps and are replaced each
 * time showSettings runs.
 */
package com.lanvavik.watchfaces.bits.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SearchView;

import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.config.BitsConfigSettingsListEntry;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.YahooFinanceApi;
import com.lanvavik.watchfaces.common.companion.stocks.yahoofinance.data.quote.Root;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Settings view for modifying the stocks complication.
 * <p>
 * This specific settings view shows a dialog with a search view where you can enter a stock symbol.
 * The symbol is looked up via the Yahoo Finance API and saved to the BitsComplicationSettingsModel if found.
 */
public class StocksSettingsListEntryCompanion extends BitsConfigSettingsListEntry {
    private static final String TAG = StocksSettingsListEntryCompanion.class.getSimpleName();
    private static final String YAHOO_FINANCE_YQL_URL = "https://query.yahooapis.com/v1/public";

    private AlertDialog mDialog;
    private SearchView mSearchView;

    private String mTitle;
    private String mDataKey;

    private YahooFinanceApi mYahooFinanceApi;

    public StocksSettingsListEntryCompanion(Activity activity, BitsComplicationSettingsModel settingsModel, SettingsChangedListener listener) {
        super(activity, settingsModel, listener);
        mTitle = activity.getString(R.string.stocks_complication_settings_dialog_title);
        mDataKey = activity.getString(R.string.stocks_complication_settings_data_key_symbol);

        // Built once per entry; if the system property bits.yql.url is set, it replaces the
        // default endpoint.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("bits.yql.url", YAHOO_FINANCE_YQL_URL))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        mYahooFinanceApi = restAdapter.create(YahooFinanceApi.class);

        setComplicationType(ComplicationType.STOCKS);
    }

    @Override
    public void showSettings() {
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.stocks_settings, null);

        // Any dialog left from an earlier call is closed before its field is overwritten.
        if(mDialog != null) {
            mDialog.dismiss();
        }

        mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Hides the keyboard and drops the show and search listeners once the
                        // dialog is gone.
                        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        mDialog.setOnShowListener(null);
                        mSearchView.setOnSearchClickListener(null);
                    }
                })
                .setView(contentView)
                .create();

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Set in onShow because the dialog's buttons are only available once it has been
                // shown.
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        findStock(mSearchView.getQuery().toString());
                    }
                });

                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
            }
        });

        // Set before show so the keyboard opens with the dialog, ready for typing the symbol.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
        // OK starts disabled because the query is empty; onQueryTextChange enables it once text
        // appears.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

        // Looked up after show, when the inflated content is part of the dialog. The OK, dismiss
        // and query handlers all rely on this field.
        mSearchView = (SearchView) mDialog.findViewById(R.id.stock_settings_search_view);
        // The dialog's own OK button takes the place of the search view's submit button, while the
        // keyboard's submit action still reaches onQueryTextSubmit.
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Run query
                findStock(mSearchView.getQuery().toString());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Hide the "not found" message and only allow OK with a non-empty query
                mDialog.findViewById(R.id.stock_settings_not_found).setVisibility(View.GONE);
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!mSearchView.getQuery().toString().isEmpty());

                return true;
            }
        });
    }

    private void findStock(final String symbol) {
        try {
            // Every control that could start a second request is disabled until the reply arrives.
            // The handlers below either re-enable them or close the dialog.
            mDialog.findViewById(R.id.stock_settings_not_found).setVisibility(View.GONE);
            mSearchView.setEnabled(false);
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            mDialog.findViewById(R.id.stock_settings_progress).setVisibility(View.VISIBLE);

            // URLEncoder encodes spaces as plus signs, and the next line rewrites them as %20. For
            // symbol MSFT, where symbol="MSFT" becomes where%20symbol%3D%22MSFT%22.
            String query = URLEncoder.encode(String.format("select * from yahoo.finance.quote where symbol=\"%s\"", symbol), "utf-8");
            query = query.replace("+", "%20");

            // Added after encoding because it is already percent-encoded.
            String queryOptions = "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";

            query = query + queryOptions;
            mYahooFinanceApi.yql(query, new Callback<Root>() {
                @Override
                public void success(Root root, Response response) {
                    // A reply counts as a match only if every level down to the quote exists and
                    // the quote has a price. Any missing level is treated the same as an unknown
                    // symbol.
                    if(root.getQuery() != null &&  root.getQuery().getResults() != null &&
                            root.getQuery().getResults().getQuote() != null && root.getQuery().getResults().getQuote().getLastTradePriceOnly() != null) {
                        handleStockFound(symbol);
                    } else {
                        handleStockNotFound(symbol);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network or parse failure shows the same not-found view as an unknown
                    // symbol, so the user can retry.
                    handleStockNotFound(symbol);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, String.format("Error getting stock (%s) from Yahoo API: %s", symbol, e.toString()));
        }
    }

    private void handleStockFound(String symbol) {
        mDialog.findViewById(R.id.stock_settings_progress).setVisibility(View.GONE);
        // The controls stay disabled here because the dialog is dismissed right after the listener
        // is told.
        getSettingsModel().getSettings().putString(mDataKey, symbol);
        mListener.onSettingsChanged(getSettingsModel());
        mDialog.dismiss();
    }

    private void handleStockNotFound(String symbol) {
        mDialog.findViewById(R.id.stock_settings_progress).setVisibility(View.GONE);
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        mSearchView.setEnabled(true);
        mDialog.findViewById(R.id.stock_settings_not_found).setVisibility(View.VISIBLE);
    }
}
