/*
 * Drives the watch's settings screens under Robolectric against the local data layer. Setup stores
 * a default settings model at the local node's config path. Each test then opens a screen, taps
 * rows, answers dialogs or sub-screens, and reads the stored DataMap back through storedModel to
 * check the model. Row helpers scroll a row into view and send a synthetic tap at the list's
 * centre. returnResult passes a finished child screen's result to its caller. idle() follows each
 * asynchronous step so data-layer callbacks and posted UI work have run before anything is
 * asserted.
 */
package com.lanvavik.watchfaces.bits.config;

import static com.lanvavik.watchfaces.common.MainLooper.idle;
import static com.lanvavik.watchfaces.common.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.bits.R;
import com.lanvavik.watchfaces.bits.common.BitsDataMapUtility;
import com.lanvavik.watchfaces.bits.common.ComplicationType;
import com.lanvavik.watchfaces.bits.common.models.BitsComplicationSettingsModel;
import com.lanvavik.watchfaces.bits.common.models.BitsSettingsModel;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleOptical;
import com.lanvavik.watchfaces.bits.common.styles.BitsStyleType;
import com.lanvavik.watchfaces.bits.common.util.DataApiUtil;
import com.lanvavik.watchfaces.bits.settings.StepsSettingsActivity;
import com.lanvavik.watchfaces.bits.settings.StocksSettingsActivity;
import com.lanvavik.watchfaces.bits.settings.TimeZoneRegionSettingsActivity;
import com.lanvavik.watchfaces.bits.settings.TimeZoneSettingsActivity;
import com.lanvavik.watchfaces.common.activity.WearableConfirmationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.YqlQuoteService;

/**
 * The watch's settings screens, started as the watch starts them, on the default round
 * configuration stored in the data layer; the face reads what they store there.
 */
@RunWith(RobolectricTestRunner.class)
public class WearConfigScreensTest {

    // Rows of the complications screen, in the default configuration's order.
    private static final int TIME = 0, BATTERY = 1, EMAIL = 5, STEPS = 6, STOCKS = 7, TIMEZONE = 8, WEATHER = 9;

    /**
     * One application instance serves the helper, string and array lookups, and the
     * application-wide record of started activities.
     */
    private final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * Connected with a listener that ignores every event; it writes the default configuration in
     * setup and reads it back in storedModel.
     */
    private WearableAPIHelper mHelper;
    /**
     * Config path prefixed with the local node id; storedModel reads only this path, so assertions
     * see only what the screens wrote under it.
     */
    private String mConfigPath;

    /**
     * Runs before every test, so each screen starts from the same stored configuration rather than
     * from what an earlier test wrote.
     */
    @Before
    public void storeTheDefaultConfiguration() {
        // Draining the main looper right after construction lets work the helper posted while
        // connecting run before getLocalNodeId is called.
        mHelper = new WearableAPIHelper(mApplication, new Listener());
        idle();
        mConfigPath = DataApiUtil.addNodeIdToPath(mHelper.getLocalNodeId(), mApplication.getString(R.string.data_path_config_data));
        DataMap config = new DataMap();
        // Serialises the default model, built with true, into the DataMap that the screens will
        // load.
        BitsDataMapUtility.putSettingsModelToDataMap(BitsSettingsModel.createEmptyModel(true), config);
        // No completion callback is passed; the following idle() is what makes the write land
        // before any screen reads it.
        mHelper.putDataMap(mConfigPath, config, null);
        idle();
    }

    /** The menu opens the style and complication screens, and asks the phone to open its settings. */
    @Test
    public void menuOpensStylesComplicationsAndTheSettingsOnThePhone() {
        // setupActivity takes the menu through create, start and resume; the idle that follows
        // lets the list adapter bind its rows.
        WearConfigMainActivity menu = Robolectric.setupActivity(WearConfigMainActivity.class);
        idle();
        WearableListView list = (WearableListView) menu.findViewById(R.id.wearable_List);

        // getNextStartedActivity removes the intent it returns, so each assertion checks only the
        // activity started by the tap just before it.
        tapRow(list, 0);
        assertEquals(WearConfigColorSelectActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tapRow(list, 1);
        assertEquals(WearConfigComplicationsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Row 2's label is checked before tapping, so the test confirms which entry it is about to
        // trigger.
        assertEquals(mApplication.getString(R.string.config_item_open_on_phone), text(row(list, 2), R.id.name));
        tapRow(list, 2);

        // Drains every intent recorded on the application after the third tap, so none are missed
        // whichever order they were started in.
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(mApplication).getNextStartedActivity()) != null; ) {
            // Explicit intents become "class animation_type" (0 when the extra is absent) and
            // implicit ones "action peer-id"; a confirmation screen started with animation type 2
            // therefore reads "<class name> 2".
            started.add(intent.getComponent() != null
                    ? intent.getComponent().getClassName() + " " + intent.getIntExtra("animation_type", 0)
                    : intent.getAction() + " " + intent.getStringExtra("android.support.wearable.watchface.extra.PEER_ID"));
        }
        // The request to the phone has no component, so it is matched by its action and peer id
        // together.
        assertTrue(started.toString(), started.contains("com.lanvavik.watchfaces.bits.config watch"));
        assertTrue(started.toString(), started.contains(WearableConfirmationActivity.class.getName() + " 2"));
        // After handing off to the phone, the menu must have finished itself.
        assertTrue(menu.isFinishing());
    }

    /** Tapping a row of another style stores that style and colour for the face. */
    @Test
    public void pickingAStyleAndColourStoresThem() {
        // Started with no extras, so the picker loads the default configuration stored in setup.
        WearConfigColorSelectActivity picker = Robolectric.setupActivity(WearConfigColorSelectActivity.class);
        idle();

        // Position 24 is a row index in the picker's list, not an index into the colour options;
        // the assertion below expects colour option index 2 of the optical style.
        tapRow((WearableListView) picker.findViewById(R.id.wearable_List), 24); // the third optical colour

        // Picking finishes the screen; reading the model only after that checks what was written,
        // not what the screen holds.
        assertTrue(picker.isFinishing());
        BitsSettingsModel stored = storedModel();
        assertEquals(BitsStyleType.OPTICAL, stored.getActiveStyleType());
        // The expected colour is compared with a style rebuilt from the stored style settings, so
        // the check covers the full round trip through the DataMap.
        assertEquals(new BitsStyleOptical().getColorOptions().get(2).getColor(), stored.createStyleFromStyleSettings().getHighlightColor());
    }

    /** The checkboxes store which complications the face shows; an eighth entry is refused. */
    @Test
    public void togglesStoreTheComplicationsAndAnEighthIsRefused() {
        // The default configuration already fills every slot the face has.
        WearableListView list = startComplicationsScreen();

        // Enabling battery on a full face is refused with a toast, and the stored battery entry
        // stays disabled.
        row(list, BATTERY).performClick();
        assertEquals(mApplication.getString(R.string.full_watch_face), ShadowToast.getTextOfLatestToast());
        assertFalse(complication(storedModel(), ComplicationType.BATTERY).isEnabled());

        // Email must be switched off first; that frees the slot the second battery click then
        // takes.
        row(list, EMAIL).performClick();
        row(list, BATTERY).performClick();
        // Lets both toggles' writes reach the data layer before the model is read.
        idle();

        BitsSettingsModel stored = storedModel();
        assertFalse(complication(stored, ComplicationType.EMAIL).isEnabled());
        assertTrue(complication(stored, ComplicationType.BATTERY).isEnabled());
    }

    /** The time and weather rows' dialogs store digital time and the weather units. */
    @Test
    public void timeAndWeatherDialogsStoreTheChoice() {
        // Each row opens a list dialog; chooseInLatestDialog answers whichever dialog opened most
        // recently, so every row click is followed at once by its answer.
        WearableListView list = startComplicationsScreen();

        // Item 1 of the time dialog selects digital time, as the isAnalogClock and "Digital"
        // assertions below show.
        row(list, TIME).performClick();
        chooseInLatestDialog(1);
        row(list, WEATHER).performClick();
        // Item 0 of the weather dialog is the first entry of the units array, which the test reads
        // as celsius.
        chooseInLatestDialog(0);

        BitsSettingsModel stored = storedModel();
        String celsius = mApplication.getResources().getStringArray(R.array.weather_complication_settings_units)[0];
        String unitsKey = mApplication.getString(R.string.weather_complication_settings_data_key_units);
        assertFalse(stored.isAnalogClock());
        assertEquals(celsius, complication(stored, ComplicationType.WEATHER).getSettings().getString(unitsKey));
        // The units chosen on the weather row are also stored on the time zone complication.
        assertEquals(celsius, complication(stored, ComplicationType.TIMEZONE).getSettings().getString(unitsKey));
        // The row's value text updates from the stored choice without the screen being reopened.
        assertEquals("Digital", text(row(list, TIME), R.id.textview_value));
    }

    /** The steps and time zone rows store what the goal, region and city screens answer. */
    @Test
    public void stepGoalAndTimeZoneCityAreStored() {
        WearableListView list = startComplicationsScreen();
        // The list's context is the complications activity, whose shadow records the screens it
        // starts for a result.
        Activity screen = (Activity) list.getContext();

        row(list, STEPS).performClick();
        // The request carries the current goal; 5000 is the default configuration's value.
        Intent goalRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(5000, goalRequest.getIntExtra(StepsSettingsActivity.EXTRA_GOAL, 0));
        // The goal screen is built from that same request intent, so it opens on the goal passed
        // in.
        Activity goals = Robolectric.buildActivity(StepsSettingsActivity.class, goalRequest).setup().get();
        idle();
        tapRow((WearableListView) goals.findViewById(R.id.wearable_List), 15); // 12000
        // The goal screen's result is delivered to the complications screen, which stores 12000.
        returnResult(goals, screen, goalRequest);

        // Reopened, the goal screen has the stored goal, near the end of the list, in the middle.
        row(list, STEPS).performClick();
        // Tapping the middle without scrolling stores 12000 again only if the reopened list is
        // centred on the stored goal; the final assertion relies on that.
        goalRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        goals = Robolectric.buildActivity(StepsSettingsActivity.class, goalRequest).setup().get();
        idle();
        tapMiddle((WearableListView) goals.findViewById(R.id.wearable_List));
        returnResult(goals, screen, goalRequest);

        row(list, TIMEZONE).performClick();
        Intent regionRequest = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity regions = Robolectric.buildActivity(TimeZoneRegionSettingsActivity.class, regionRequest).setup().get();
        idle();
        // Picking a region starts the city screen for a result from the region screen, not from
        // the complications screen.
        tapRow((WearableListView) regions.findViewById(R.id.wearable_List), 0); // Africa
        Intent cityRequest = shadowOf(regions).getNextStartedActivityForResult().intent;
        Activity cities = Robolectric.buildActivity(TimeZoneSettingsActivity.class, cityRequest).setup().get();
        ((ExpandableListView) cities.findViewById(R.id.timezone_settings_list)).performItemClick(null, 2, 0); // its second city
        // Results go back innermost first: the region screen finishes only after it receives the
        // city, and returnResult asserts it is finishing.
        returnResult(cities, regions, cityRequest);
        returnResult(regions, screen, regionRequest);

        BitsSettingsModel stored = storedModel();
        assertEquals("12000", complication(stored, ComplicationType.STEPS).getSettings()
                .getString(mApplication.getString(R.string.steps_complication_settings_data_key_goal)));
        // The city is stored as a double index; the default of -1 separates a missing key from
        // index 0, and the delta of 0 demands an exact match.
        assertEquals(1.0, complication(stored, ComplicationType.TIMEZONE).getSettings()
                .getDouble(mApplication.getString(R.string.timezone_complication_settings_data_key_index), -1), 0);
        // The row shows the name of the chosen city, not its stored index.
        assertEquals("Accra", text(row(list, TIMEZONE), R.id.textview_value));
    }

    /** The stocks row stores a symbol the quote service knows; an unknown one is only reported. */
    @Test
    public void stockSymbolIsStoredOnceTheQuoteServiceKnowsIt() throws Exception {
        // The quote service answers from the JSON file; try/finally stops it even when an
        // assertion fails.
        YqlQuoteService service = YqlQuoteService.start(new File("stubs/standin/quotes.json"));
        try {
            WearableListView list = startComplicationsScreen();
            Activity screen = (Activity) list.getContext();
            row(list, STOCKS).performClick();
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            // The controller is kept so that search intents can be delivered to the same activity
            // through newIntent.
            final ActivityController<StocksSettingsActivity> stocks = Robolectric.buildActivity(StocksSettingsActivity.class, request).setup();

            // The system search hands the submitted query to the single-top screen.
            stocks.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "NOPE"));
            // The symbol is looked up asynchronously, so waitFor polls until the not-found view
            // appears.
            final View notFound = stocks.get().findViewById(R.id.stock_settings_not_found);
            waitFor(() -> notFound.getVisibility() == View.VISIBLE);
            // An unknown symbol is reported on screen but leaves the screen open with nothing
            // returned.
            assertFalse(stocks.get().isFinishing());

            stocks.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "AAPL"));
            // A known symbol makes the screen finish once the service has answered.
            waitFor(() -> stocks.get().isFinishing());
            returnResult(stocks.get(), screen, request);

            assertEquals("AAPL", complication(storedModel(), ComplicationType.STOCKS).getSettings()
                    .getString(mApplication.getString(R.string.stocks_complication_settings_data_key_symbol)));
            assertEquals("AAPL", text(row(list, STOCKS), R.id.textview_value));
        } finally {
            service.stop();
        }
    }

    /**
     * Opens the complications screen on the stored configuration and hands back its list, whose
     * context is the activity.
     */
    private WearableListView startComplicationsScreen() {
        Activity screen = Robolectric.setupActivity(WearConfigComplicationsActivity.class);
        idle();
        return (WearableListView) screen.findViewById(R.id.wearable_List);
    }

    /**
     * The callback fills a final list because the anonymous class cannot assign a local; idle()
     * runs the fetch, and get(0) throws if no DataMap arrived.
     */
    private BitsSettingsModel storedModel() {
        final List<DataMap> stored = new ArrayList<>();
        mHelper.getLocalDataItem(mConfigPath, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                stored.add(dataMap);
            }
        });
        idle();
        return BitsDataMapUtility.getModelFromDataMap(stored.get(0));
    }

    /**
     * Linear search by type; the AssertionError names the type missing from the model.
     */
    private static BitsComplicationSettingsModel complication(BitsSettingsModel model, ComplicationType type) {
        for (BitsComplicationSettingsModel complication : model.getComplicationSettingsModels()) {
            if (complication.getComplicationType() == type) {
                return complication;
            }
        }
        throw new AssertionError("No " + type);
    }

    /**
     * Scrolling alone does not lay the row out; idle() lets layout bind its view holder, which
     * would otherwise be null and throw here.
     */
    private static View row(WearableListView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view with the given id must be a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Brings the row to the middle of the list and taps it there. */
    private static void tapRow(WearableListView list, int position) {
        row(list, position);
        tapMiddle(list);
    }

    /**
     * Sends ACTION_DOWN and ACTION_UP 50 ms apart at the same centre point, so the list reads a
     * tap on whatever row sits in the middle.
     */
    private static void tapMiddle(WearableListView list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Checks the item and then presses the positive button, so the choice is confirmed the way a
     * user would confirm it.
     */
    private static void chooseInLatestDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().setItemChecked(item, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** What the host does when a screen started for a result finishes. */
    private static void returnResult(Activity finished, Activity caller, Intent request) {
        // A screen that has not finished would return nothing in real use, so this is asserted
        // before its result code and data are handed to the caller.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Every connection event is ignored, because the tests drive progress themselves with idle().
     */
    private static class Listener implements WearableAPIHelper.WearableAPIHelperListener {
        @Override
        public void onWearableAPIConnected(GoogleApiClient client) {
        }

        @Override
        public void onWearableAPIConnectionSuspended(int cause) {
        }

        @Override
        public void onWearableAPIConnectionFailed(ConnectionResult result) {
        }
    }
}
